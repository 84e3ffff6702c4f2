/*
 * Lists leave records for one calendar month, split by tab into submitted ones and all others, and
 * lets the user step the month back and forward. Each trigger (start with network, a tab change, a
 * month arrow) shows a progress dialog and calls WebServiceClient.listLeaveOfDepartmentPost with
 * the current date and status. The base class request hooks then rebuild the list from the local
 * Realm store. Without network, onStart skips the request and shows what Realm already holds. The
 * date and status fields are the only filter state, so each trigger sets them before it requests
 * or rebuilds.
 */
package one.widebox.smartimemo.activity;

import android.os.Bundle;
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
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.LeaveOfDepartmentAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.entity.LeaveOfDepartment;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.webService.WebServiceClient;

public class LeaveOfDepartmentActivity extends ProtectedActivity implements TabLayout.OnTabSelectedListener,View.OnClickListener {

    /**
     * Tab labels: index 0 pairs with status SUBMITTED and index 1 with APPROVED, the order
     * onTabSelected relies on.
     */
    private String[] titles = null;

    private RecyclerView recyclerView;

    private TextView dateText;

    /**
     * Any day inside the month being shown; only its year and month feed the query.
     */
    private Date date;

    /**
     * Status filter: initData matches "SUBMITTED" exactly for the first tab and takes every other
     * value as the second tab.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_of_department);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        // Set before initView so the filter matches the first tab, which initView selects.
        status = "SUBMITTED";
        titles = new String[] { getResources().getString(R.string.submitted_label),
                getResources().getString(R.string.leave_of_department_approved) };
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!RxNetUtils.isAvailable(this)){
            createRecyclerView();
        }else{
            showProgressDialog();
            WebServiceClient.listLeaveOfDepartmentPost(date,status,this,this.handler);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.leave_of_department),true);
    }

    private void initView() {
        dateText = findViewById(R.id.dateText);
        date = CalendarHelper.today();
        dateText.setText(AppService.formatMonthByLanguage(date));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        TabLayout tablayout = findViewById(R.id.tablayout);
        for (int i = 0; i < titles.length; i++) {
            tablayout.addTab(tablayout.newTab());
        }
        for (int i = 0; i < titles.length; i++) {
            tablayout.getTabAt(i).setText(titles[i]);
        }
        // Tab 0 is selected before the listener is attached, so no request fires here; onStart
        // sends the first one.
        tablayout.getTabAt(0).select();
        tablayout.addOnTabSelectedListener(this);
        // The first child of a TabLayout is its tab strip, so the divider and its 30-pixel padding
        // go between the tab views.
        LinearLayout linearLayout = (LinearLayout) tablayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);//中间分割线
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical));
        linearLayout.setDividerPadding(30);
        findViewById(R.id.up).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

    }

    private void createRecyclerView() {
        LeaveOfDepartmentAdapter leaveOfDepartmentAdapter = new LeaveOfDepartmentAdapter(this,initData());
        DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
        String language = deviceInfo.getLanguage();
        // The month label is refreshed here because onClick changes date without touching the
        // text.
        dateText.setText(AppService.formatMonthByLanguage(date));
        recyclerView.setAdapter(leaveOfDepartmentAdapter);
    }

    private List<LeaveOfDepartment> initData() {
        if(!RxNetUtils.isAvailable(this)){
            showToast(R.string.general_network_errors);
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<LeaveOfDepartment> realmList;
        // beginDate is the first day of the shown month and endDate the first day of the next, so
        // the range is half open: a leave starting on the first of the following month is left
        // out. Rows come newest first.
        Date endDate = CalendarHelper.firstDayOfMonth(CalendarHelper.getYear(date), CalendarHelper.getMonth(date) + 1);
        Date beginDate = CalendarHelper.firstDayOfMonth(CalendarHelper.getYear(date), CalendarHelper.getMonth(date));
        // The second branch takes every status except SUBMITTED, so rejected or cancelled rows
        // also land in the second tab even though onTabSelected sends APPROVED.
        if("SUBMITTED".equals(status)){
            realmList = realm.where(LeaveOfDepartment.class)
                    .equalTo("status", status)
                    .lessThan("beginDate", endDate)
                    .greaterThanOrEqualTo("beginDate", beginDate)
                    .findAll().sort("beginDate", Sort.DESCENDING);
        }else{
            realmList = realm.where(LeaveOfDepartment.class)
                    .notEqualTo("status", "SUBMITTED")
                    .lessThan("beginDate", endDate)
                    .greaterThanOrEqualTo("beginDate", beginDate)
                    .findAll().sort("beginDate", Sort.DESCENDING);
        }

        // Copied to plain objects before realm.close so the adapter can still read them once the
        // instance is closed.
        List<LeaveOfDepartment> leaveOfDepartmentList =  realm.copyFromRealm(realmList);
        if(leaveOfDepartmentList.size() == 0){
            Toast.makeText(this,getString(R.string.no_leave_data),Toast.LENGTH_SHORT).show();
        }
        realm.close();
        return leaveOfDepartmentList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.up:
                // The label and list only change when a request hook calls createRecyclerView, not
                // here.
                date = CalendarHelper.increaseMonths(date, -1);
                break;
            case R.id.next:
                date = CalendarHelper.increaseMonths(date, 1);
                break;
        }
        showProgressDialog();
        WebServiceClient.listLeaveOfDepartmentPost(date,status,this,this.handler);
    }

    /**
     * Both request hooks rebuild from Realm rather than from a response payload, so the list shows
     * what is stored locally at that moment.
     */
    @Override
    protected void onSuccessFromRequest() {
        createRecyclerView();
    }

    @Override
    protected void onAdditionalFromRequest() {
        createRecyclerView();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(tab.getPosition() == 0){
            this.status = "SUBMITTED";
        }
        // Positions other than 0 and 1 leave status unchanged.
        if(1 == tab.getPosition()){
            this.status = "APPROVED";
        }
        showProgressDialog();
        WebServiceClient.listLeaveOfDepartmentPost(date,status,this,this.handler);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
