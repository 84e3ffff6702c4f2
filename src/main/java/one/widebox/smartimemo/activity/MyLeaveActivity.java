/*
 * Lists the user's leaves for one year and one status, APPROVED or SUBMITTED. The tabs set the
 * status and the up/next buttons shift the year by one; each change calls getData. With a network
 * connection, getData requests listMyLeave through the handler; without one, it rebuilds the list
 * from cache. On success the Company is reread and createRecyclerView parses the JSON cached in
 * SharedPreferences "listLeave" under a key made of year and status. An additional result
 * triggers, after 1500 ms, an "againRequest" EventBus event whose subscriber repeats the listing
 * request. The toolbar's add icon opens a bottom dialog for applying for leave or viewing the
 * leave summary.
 */
package one.widebox.smartimemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.MyLeaveAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.BottomAnimDialog;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.CommonDialogFragment;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.EventFactory;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.MyLeave;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveActivity extends ProtectedActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Any day within the displayed year; only its year is used for requests, cache keys, the label
     * and the summary extra. initView sets it to today.
     */
    private Date date;
    /**
     * Kept open for the activity's life because company is a managed Realm object that is read
     * again in onStart.
     */
    private Realm realm;
    private TextView dateText;
    private String[] titles = null;
    private Company company;
    /**
     * If both are false, the toolbar gets no add icon resource.
     */
    private Boolean canApplyLeave, canReadLeaveSummary;
    private RecyclerView recyclerView;
    //存储请假的状态(已提交和已批准)
    private String status;
    private BottomAnimDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_leave);
        AppManager.getAppManager().addActivity(this);
        EventBusUtils.register(this);
        realm = Realm.getDefaultInstance();
        company = realm.where(Company.class).findFirst();
        canApplyLeave = company.getCanApplyLeave();
        canReadLeaveSummary = company.getCanReadLeaveSummary();
        // Matches tab 0, which initView selects.
        status = "APPROVED";
        // The order must match onTabSelected: position 0 is APPROVED and position 1 is SUBMITTED.
        titles = new String[]{getResources().getString(R.string.leave_of_department_approved), getResources().getString(R.string.submitted_label)};
        // The tab listener is added only after tab 0 is selected, so getData does not run here
        // before recyclerView is assigned below.
        initView();
        recyclerView = ((RecyclerView)findViewById(R.id.recyclerView));
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline, the list is built from cache and no request is sent.
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
            return;
        } else {
            // A progress dialog is shown only if the application flag reports none already
            // showing.
            if (!myApplication.getDialogShow()) {
                showProgressDialog();
            }
            WebServiceClient.getCompany(String.valueOf(company.getCompanyId()), this, handler);
            WebServiceClient.listMyLeave(CalendarHelper.getYear(date), status, this, handler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        if (realm != null) {
            realm.close();
        }
    }
    private void initToolbar() {
        ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        // The add drawable is passed unless both applying and reading the summary are forbidden,
        // in which case null is passed.
        Integer resource = (!canReadLeaveSummary && !canApplyLeave) ? null : R.drawable.add;
        initToolbar(getString(R.string.my_leave_label), true, resource, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels for forbidden actions are passed as null. Item 1 opens LeaveActivity,
                // item 2 opens SummaryActivity with the current year, and item 6 only dismisses.
                dialog = new BottomAnimDialog(MyLeaveActivity.this,
                        null,
                        canApplyLeave?getString(R.string.apply_label) : null,
                        canReadLeaveSummary?getString(R.string.view_leave_summary_label): null,
                        null,
                        null,
                        null,
                        getString(R.string.general_cancel),
                        null, null, null, null, null, null, null, null, null, null, null);
                dialog.setClickListener(new BottomAnimDialog.BottomAnimDialogListener() {
                    @Override
                    public void onItem3Listener() {
                    }

                    @Override
                    public void onItem4Listener() {
                    }

                    @Override
                    public void onItem5Listener() {
                    }

                    @Override
                    public void onItem1Listener() {
                        Intent intent = new Intent(MyLeaveActivity.this, LeaveActivity.class);
                        startActivity(intent);
                        dismissDialog();
                    }

                    @Override
                    public void onItem2Listener() {
                        Intent intent = new Intent(MyLeaveActivity.this, SummaryActivity.class);
                        intent.putExtra("year",CalendarHelper.getYear(date).toString());
                        startActivity(intent);
                        dismissDialog();
                    }

                    @Override
                    public void onItem6Listener() {
                        dismissDialog();
                    }
                });
                dialog.show();
            }
        });
        setTextColor(getResources().getColor(R.color.white));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent baseEvent) {
        // Fired by onAdditionalFromRequest; it repeats the listing request for the current year
        // and status.
        if (baseEvent != null && "againRequest".equals(baseEvent.type)) {
            WebServiceClient.listMyLeave(CalendarHelper.getYear(date), status, this, handler);
        }
    }

    private void createRecyclerView() {
        // The adapter is rebuilt from cached JSON for the current year and status each time, and
        // the year label is refreshed because date may have changed.
        final MyLeaveAdapter adapter = new MyLeaveAdapter(this, initData(),status);
        dateText.setText(AppService.formatYearByLanguage(date));
        adapter.setOnDelListener(new MyLeaveAdapter.onSwipeListener() {
            @Override
            public void onCancel(final Long leaveId) {

                // cancelLeavePost is sent only from the confirm result; its response comes back
                // through the shared handler.
                DialogFragmentHelper.showConfirmDialog(getString(R.string.general_confirm),
                        MyLeaveActivity.this.getSupportFragmentManager(),
                        MyLeaveActivity.this.getString(R.string.leave_sure_reject),
                        new IDialogResultListener<Integer>() {

                            @Override
                            public void onDataResult(Integer result) {
                                WebServiceClient.cancelLeavePost(leaveId, handler);
                            }
                        },
                        true,
                        false,
                        new CommonDialogFragment.OnDialogCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
        recyclerView.setAdapter(adapter);
    }
    private void initView() {
        dateText = (TextView) findViewById(R.id.dateText);
        initToolbar();
        TabLayout tabLayout = ((TabLayout) findViewById(R.id.tablayout));

        // One tab is added per title, and then each tab gets its text.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        tabLayout.getTabAt(0).select();

        tabLayout.addOnTabSelectedListener(this);

        // The TabLayout's first child holds the tab views; dividers are drawn between them with 30
        // px padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical));
        linearLayout.setDividerPadding(30);
        date = CalendarHelper.today();
        dateText.setText(AppService.formatYearByLanguage(date));
        findViewById(R.id.up).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
    }

    private List<MyLeave> initData() {
        // Offline, the spinner is dismissed and a network error toast is shown, but the cache is
        // still read.
        if (!RxNetUtils.isAvailable(this)) {
            dismissProgressDialog();
            Toast.makeText(this, getString(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
        }
        List<MyLeave> leaveList = new ArrayList<>();
        SharedPreferences sharePre = getSharedPreferences("listLeave", Context.MODE_PRIVATE);
        // The key is "leaveResponseDtos" plus the year plus the status. A missing key yields
        // "default", which is not JSON, so the JSONException is caught and an empty list is
        // returned.
        String myLeaveDtosStr = sharePre.getString("leaveResponseDtos" + CalendarHelper.getYear(date) + status, "default");

        try {
            //得到MyLeave对象集合的Json串
            JSONObject jsonObj = new JSONObject(myLeaveDtosStr);
            String leaveResponseDtos = jsonObj.getString("leaveResponseDtos");
            // The "leaveResponseDtos" field holds a JSON array that is parsed into MyLeave
            // objects.
            MyLeave[] myLeaveResult = JsonHelper.fromJson(leaveResponseDtos, MyLeave[].class);
            leaveList.addAll(Arrays.asList(myLeaveResult));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return leaveList;

    }

    @Override
    protected void onSuccessFromRequest() {
        // Replaces the Realm opened before, which is closed first, since onDestroy closes only the
        // current one.
        realm.close();
        realm = Realm.getDefaultInstance();
        // Only canApplyLeave is reread from the refreshed Company, and it chooses between the
        // visible and invisible text updates.
        company = realm.where(Company.class).findFirst();
        canApplyLeave = company.getCanApplyLeave();
        if (canApplyLeave) {
            updateTextUIVISIBLE();
        } else {
            updateTextUIINVISIBLE();
        }
        createRecyclerView();
    }
    @Override
    protected void onAdditionalFromRequest() {
        // Waits 1500 ms, then posts an "againRequest" event; handleEvent receives it on the main
        // thread and requests the list again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseEvent baseEvent = EventFactory.getInstance();
                baseEvent.type = "againRequest";
                baseEvent.content = "";
                EventBusUtils.post(baseEvent);
            }
        },1500);
    }

    /**
     * Dismisses the progress dialog, and the bottom dialog if one was created.
     */
    private void dismissDialog(){
        dismissProgressDialog();
        if(dialog != null){
            dialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        // up and next move date one year back or forward; any other view still reaches getData
        // with the year unchanged.
        switch (v.getId()) {
            case R.id.up:
                date = CalendarHelper.increaseYears(date, -1);
                break;
            case R.id.next:
                date = CalendarHelper.increaseYears(date, 1);
                break;
        }
        getData();

    }

    private void getData() {
        // Online, the spinner is shown and the list is rebuilt later in onSuccessFromRequest;
        // offline, it is rebuilt now from cache.
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
            return;
        } else {
            showProgressDialog();
            WebServiceClient.listMyLeave(CalendarHelper.getYear(date), status, this, handler);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions other than 0 and 1 keep the previous status.
        if (tab.getPosition() == 0) {
            status = "APPROVED";
        }
        if (1 == tab.getPosition()) {
            status = "SUBMITTED";
        }
        getData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does not refresh the list.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
