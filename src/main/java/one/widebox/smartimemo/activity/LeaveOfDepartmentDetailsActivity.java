/*
 * Shows one leave request, fetched by the leaveId extra, and lets the user approve or reject it
 * while it is still submitted. onCreate sends WebServiceClient.findLeavePost. The base class
 * success hook then calls initData, which reads the leave and its files from Realm, fills the
 * fields, shows or hides rows by status and wires the buttons. Approve or reject posts
 * approveLeavePost with the text from the reason box. A BaseEvent of type
 * "LeaveOfDepartmentDetails" arriving on the main thread shows a success toast and refetches. The
 * other request hook offers a dialog that closes the screen. Touch dispatch hides the keyboard
 * when a tap lands outside the focused text box.
 */
package one.widebox.smartimemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.LeaveFileAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.MyApplication;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.entity.LeaveFile;
import one.widebox.smartimemo.entity.LeaveOfDepartment;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaveOfDepartmentDetailsActivity extends ProtectedActivity{

    private ScrollView scrollView;
    private LinearLayout departmentLinearLayout;
    private LinearLayout balanceLinearLayout;
    private LinearLayout statusLinearLayout;
    private LinearLayout rejectReasonLinearLayout;
    private LinearLayout btnLinearLayout;
    /**
     * Spacer made invisible, so it still takes up room, while the reason box is in use. It is
     * removed again when the box loses focus.
     */
    private LinearLayout attachBlank;
    private TextView    departmentText;
    private TextView    staffNoText;
    private TextView    staffNameText;
    private TextView    leaveTypeText;
    private TextView    leaveDateText;
    private TextView    leaveDaysText;
    private TextView    balanceText;
    private TextView    remark;
    private TextView    statusText;
    private TextView    rejectReasonText;
    private Button      approvedButton;
    private Button      rejectButton;
    private EditText    rejectReasonEdit;
    /**
     * Attachments of this leave, copied out of Realm in initData and handed to the attachment
     * adapter.
     */
    private List<LeaveFile> files;
    private LinearLayout linearLayout2;

    private TextView line1;
    private TextView line6;
    private TextView line7;
    private TextView line9;
    private TextView line10;
    private TextView textView16;
    private LinearLayout attachmentLinearLayout;
    private RecyclerView attachmentRv;
    /**
     * Key for every fetch, Realm lookup and approval call; 0 when the intent carries no leaveId
     * extra.
     */
    private Long    leaveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_of_department_details);
        AppManager.getAppManager().addActivity(this);
        // Registered here and unregistered in onDestroy, so events reach this screen only while it
        // exists.
        EventBusUtils.register(this);
        this.leaveId = this.getIntent().getLongExtra("leaveId",0);
        initToolbar();
        initView();
        showProgressDialog();
        // The fields stay empty until the success hook runs initData.
        WebServiceClient.findLeavePost(leaveId,this.handler);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event) {
        // Refetching makes the success hook run initData again, so the view reflects the new
        // status.
        if(event != null && "LeaveOfDepartmentDetails".equals(event.type)){
            showProgressDialog();
            showToast(R.string.leave_of_department_leave_success);
            WebServiceClient.findLeavePost(leaveId,this.handler);
        }
    }

    private void initData() {
        Realm realm = Realm.getDefaultInstance();
        // Both queries copy results to plain objects before realm.close, since the fields are read
        // after the instance is closed.
        LeaveOfDepartment leaveOfDepartment = realm.copyFromRealm(realm.where(LeaveOfDepartment.class).equalTo("leaveId", this.leaveId).findFirst());
        files = realm.copyFromRealm(realm.where(LeaveFile.class).equalTo("leaveId",this.leaveId).findAll());
        realm.close();
        String status = leaveOfDepartment.getStatus();
        String departmentName = leaveOfDepartment.getDepartmentName();
        departmentText.setText(departmentName);
        // Department and balance rows are each hidden together with their divider line when the
        // value is blank.
        if(StringHelper.isBlank(departmentName)){
            departmentLinearLayout.setVisibility(LinearLayout.GONE);
            line1.setVisibility(TextView.GONE);
        }
        staffNoText.setText(leaveOfDepartment.getStaffNo());
        staffNameText.setText(leaveOfDepartment.getStaffName());
        leaveTypeText.setText(leaveOfDepartment.getType());
        leaveDateText.setText(leaveOfDepartment.getDateRange());
        leaveDaysText.setText(leaveOfDepartment.getDay());
        String balance = leaveOfDepartment.getBalance();
        balanceText.setText(balance);
        if(StringHelper.isBlank(balance)){
            balanceLinearLayout.setVisibility(LinearLayout.GONE);
            line6.setVisibility(TextView.GONE);
        }
        remark.setText(leaveOfDepartment.getRemark());
        boolean isApproval = "APPROVED".equals(status);
        String rejectReason = leaveOfDepartment.getRejectReason();

        // The attachment row and its divider are only ever made visible here; nothing in this
        // method hides them when files is empty.
        if (files.size()!=0){
            line7.setVisibility(TextView.VISIBLE);
            attachmentLinearLayout.setVisibility(TextView.VISIBLE);
        }

        // Only a submitted leave gets the editable reason box and the approve and reject buttons.
        // The scroll to top is posted so it runs after the current layout pass, once the newly
        // visible views have sizes.
        if("SUBMITTED".equals(status)){
            rejectReasonLinearLayout.setVisibility(LinearLayout.VISIBLE);
            rejectReasonEdit.setMinHeight(250);
            line9.setVisibility(TextView.VISIBLE);
            btnLinearLayout.setVisibility(LinearLayout.VISIBLE);
            new Handler().post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }});
        }else{

            // A rejected leave shows its stored reason as read-only text in place of the edit box.
            if("REJECTED".equals(status)){
                rejectReasonText.setText(rejectReason);
                rejectReasonText.setVisibility(TextView.VISIBLE);
                rejectReasonEdit.setVisibility(EditText.GONE);
                rejectReasonLinearLayout.setVisibility(LinearLayout.VISIBLE);
                line9.setVisibility(TextView.VISIBLE);
                statusLinearLayout.setVisibility(LinearLayout.VISIBLE);
            }

            if("APPROVED".equals(status)){
                statusLinearLayout.setVisibility(LinearLayout.VISIBLE);
                line9.setVisibility(TextView.GONE);
                rejectReasonLinearLayout.setVisibility(LinearLayout.GONE);
            }

            // Both cancelled states hide linearLayout2 as a whole.
            if("CANCELLED".equals(status)){

                linearLayout2.setVisibility(LinearLayout.GONE);
            }

            if("CANCELLATION".equals(status)){
                linearLayout2.setVisibility(LinearLayout.GONE);
            }
            btnLinearLayout.setVisibility(LinearLayout.GONE);
            // Any status other than APPROVED gets the rejected label and its colour, cancelled
            // ones included.
            statusText.setText(isApproval ? getResources().getString(R.string.leave_of_department_approved) : getResources().getString(R.string.leave_of_department_rejected));

            statusText.setTextColor(isApproval ? getResources().getColor(R.color.app_theme_color) : getResources().getColor(R.color.colorReject));
        }
        // Listeners are set each time initData runs. setOnClickListener replaces the previous one,
        // so repeated refreshes don't stack handlers.
        approvedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                String rejectReason = rejectReasonEdit.getText().toString();
                // The reason box text is sent on approval as well, and it is empty if nothing was
                // typed.
                WebServiceClient.approveLeavePost(leaveId, "APPROVED",rejectReason, handler);
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejection goes through a confirm dialog, and the request is only sent from
                // onDataResult. The trailing empty lambda does nothing.
                DialogFragmentHelper.showConfirmDialog(getString(R.string.general_confirm), getSupportFragmentManager()
                        , getString(R.string.leave_of_department_sure_reject),new IDialogResultListener<Integer>(){
                    @Override
                    public void onDataResult(Integer data) {
                        String rejectReason = rejectReasonEdit.getText().toString();
                        showProgressDialog();
                        WebServiceClient.approveLeavePost(leaveId, "REJECTED",rejectReason, handler);
                    }
                },true,false,()->{
                });
            }
        });
        //获取焦点方式弹出输入键盘
        rejectReasonEdit.setFocusableInTouchMode(false);
        // Focus in touch mode is switched off, so a tap runs this click instead of focusing the
        // box, and the keyboard opens only here. The spacer turns invisible to keep room below the
        // box. The scroll to bottom is posted so it runs after the focus and keyboard changes are
        // handled.
        rejectReasonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachBlank.setVisibility(LinearLayout.INVISIBLE);
                // EditText控件获取焦点
                rejectReasonEdit.setFocusable(true);
                rejectReasonEdit.setFocusableInTouchMode(true);
                KeyboardUtils.openKeyBoard(rejectReasonEdit,LeaveOfDepartmentDetailsActivity.this);
                new Handler().post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }});
            }
        });
        // Losing focus undoes the click handler's work: focus is switched off, the spacer is
        // removed, the view scrolls down and the keyboard closes.
        rejectReasonEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    rejectReasonEdit.setFocusable(false);
                    attachBlank.setVisibility(LinearLayout.GONE);
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    KeyboardUtils.hideKeyboard(LeaveOfDepartmentDetailsActivity.this);//关闭软键盘
                }
            }
        });
        // Built last, after files has been loaded above.
        createRecyclerView();
    }

    private void createRecyclerView() {
        LeaveFileAdapter leaveFileAdapter= new LeaveFileAdapter(this,files);
        attachmentRv.setAdapter(leaveFileAdapter);
    }

    /**
     * Only ACTION_DOWN checks whether to close the keyboard, then uses the normal Activity
     * dispatch. Other actions go straight to the window and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = this.getCurrentFocus();
            // Making the box unfocusable before hiding the keyboard keeps it from holding focus
            // after a tap elsewhere.
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm =(InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    rejectReasonEdit.setFocusable(false);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its box,
     * as placed in the window. Example: a box at left 40, top 600, 500 wide and 250 high spans x
     * 40 to 540 and y 600 to 850. A tap at (300, 900) is below it and returns true, while a tap at
     * (300, 700) returns false. The tests are strict, so a tap exactly on an edge counts as
     * outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        departmentText = (TextView) findViewById(R.id.departmentText);
        textView16 = (TextView) findViewById(R.id.textView16);
        staffNoText = (TextView) findViewById(R.id.staffNoText);
        staffNameText = (TextView) findViewById(R.id.staffNameText);
        leaveTypeText = (TextView) findViewById(R.id.leaveTypeText);
        leaveDateText = (TextView) findViewById(R.id.leaveDateText);
        leaveDaysText = (TextView) findViewById(R.id.leaveDaysText);
        balanceText = (TextView) findViewById(R.id.balanceText);
        departmentLinearLayout = (LinearLayout) findViewById(R.id.departmentLinearLayout);
        attachmentLinearLayout = findViewById(R.id.attachmentLinearLayout);
        balanceLinearLayout = (LinearLayout) findViewById(R.id.balanceLinearLayout);
        rejectReasonLinearLayout = (LinearLayout) findViewById(R.id.rejectReasonLinearLayout);
        btnLinearLayout = (LinearLayout) findViewById(R.id.btnLinearLayout);
        statusLinearLayout = (LinearLayout) findViewById(R.id.statusLinearLayout);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        line1 = (TextView) findViewById(R.id.line1);
        line6 = (TextView) findViewById(R.id.line6);
        line7 = (TextView) findViewById(R.id.line7);
        line9 = (TextView) findViewById(R.id.line9);
        line10 = (TextView) findViewById(R.id.line10);
        remark = (TextView) findViewById(R.id.remark);
        statusText = (TextView) findViewById(R.id.statusText);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        attachBlank = findViewById(R.id.attach_blank);
        approvedButton = (Button) findViewById(R.id.approvedButton);
        rejectButton = (Button) findViewById(R.id.rejectButton);
        rejectReasonEdit = (EditText) findViewById(R.id.rejectReasonEdit);

        rejectReasonText = (TextView) findViewById(R.id.rejectReasonText);
        attachmentRv =  findViewById(R.id.attachmentRv);
        attachmentRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar("",true);
    }

    @Override
    protected void onSuccessFromRequest() {
        initData();
    }

    /**
     * Asks the user to go back, and confirming closes through AppManager.finishActivity. The empty
     * lambda gives the dialog's other action no effect.
     */
    @Override
    protected void onAdditionalFromRequest() {
        DialogFragmentHelper.showConfirmDialog(getString(R.string.general_back),getSupportFragmentManager(),getString(R.string.app_7009)
                ,new IDialogResultListener<Integer>(){
                    @Override
                    public void onDataResult(Integer data) {
                        AppManager.getAppManager().finishActivity();
                    }
                },false,false,()->{
                });
    }

}
