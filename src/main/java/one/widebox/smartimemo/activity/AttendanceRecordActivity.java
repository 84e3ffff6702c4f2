/*
 * Shows one month of attendance records from the local Realm database in a list, with buttons to
 * move one month back or forward. On start and on each month change, it posts a list request for
 * the current date when the network is available. The base handler then calls createRecyclerView.
 * When offline, it builds the list directly from whatever Realm already holds. The date field
 * alone decides which month is requested, queried and labelled.
 */
package one.widebox.smartimemo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.AttendanceRecordAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.entity.AttendanceRecord;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.webService.WebServiceClient;

public class AttendanceRecordActivity extends ProtectedActivity implements View.OnClickListener {
    /**
     * Holds the instance opened by the latest initData call, and only this one is closed in
     * onDestroy.
     */
    private Realm realm;
    /**
     * Any day within the displayed month; it starts as today and moves only by whole months.
     */
    private Date date;
    private RecyclerView recyclerView;
    private TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendancerecord);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        initView();
    }

    private void initView() {
        findViewById(R.id.up).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.dateText);
        date = CalendarHelper.today();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Labels the month at once, before any data is loaded.
        dateText.setText(AppService.formatMonthByLanguage(date));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, no request is sent and the cached rows are shown; initData also shows the
        // network error toast.
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
            return;
        }
        // The base handler dismisses this dialog when the reply arrives, and createRecyclerView
        // dismisses it again at its end.
        showProgressDialog();
        WebServiceClient.listAttendancePost(date, this, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is still null if no list was ever built, for example when the activity is
        // destroyed before any reply.
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.attendance_record_label), true);
    }


    /**
     * 创建RecyclerView
     */
    private void createRecyclerView() {
        AttendanceRecordAdapter attendanceRecordAdapter = new AttendanceRecordAdapter(this, initData());
        // Refreshes the label because onClick may have moved date since the last build.
        dateText.setText(AppService.formatMonthByLanguage(date));
        recyclerView.setAdapter(attendanceRecordAdapter);
        // The adapter asks the list to jump to a position through this callback.
        attendanceRecordAdapter.setOnScrollListener(new AttendanceRecordAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int index) {
                recyclerView.scrollToPosition(index);
            }
        });
        dismissProgressDialog();
    }

    /**
     * 获取数据
     */
    private List<AttendanceRecord> initData() {
        // Reached on the offline path, or after a reply if the network has dropped since; the
        // cached data is still shown after the toast.
        if (!RxNetUtils.isAvailable(this)) {
            showToast(R.string.general_network_errors);
        }
        // Each rebuild closes the instance of the one before, since only the one in the field is
        // closed in onDestroy.
        if (realm != null) {
            realm.close();
        }
        realm = Realm.getDefaultInstance();
        Integer year = CalendarHelper.getYear(date);
        // Selects records whose date is on or after the first day of this month and before the
        // first day of month getMonth + 1, sorted newest first.
        RealmResults<AttendanceRecord> results = realm.where(AttendanceRecord.class).lessThan("date", CalendarHelper.firstDayOfMonth(year, CalendarHelper.getMonth(date) + 1)).greaterThanOrEqualTo("date", CalendarHelper.firstDayOfMonth(year, CalendarHelper.getMonth(date))).findAll().sort("date", Sort.DESCENDING);
        // The copies are detached from this Realm instance, so closing it on the next rebuild does
        // not invalidate the list given to the adapter.
        return realm.copyFromRealm(results);
    }

    @Override
    protected void onSuccessFromRequest() {
        createRecyclerView();
    }

    /**
     * Both success and ADDITIONAL rebuild from Realm; the base handler also routes the codes 7007
     * and 7009 here.
     */
    @Override
    protected void onAdditionalFromRequest() {
        createRecyclerView();
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves date unchanged but still reloads the same month.
        switch (v.getId()) {
            case R.id.up:
                date = CalendarHelper.increaseMonths(date, -1);
                break;
            case R.id.next:
                date = CalendarHelper.increaseMonths(date, 1);
                break;
        }
        // The dialog is shown even when offline; createRecyclerView dismisses it at its end.
        showProgressDialog();
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
            return;
        }
        WebServiceClient.listAttendancePost(date, this, handler);
    }
}
