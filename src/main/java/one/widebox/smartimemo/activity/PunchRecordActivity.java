/*
 * Shows one month of daily punch-card records in a vertical list, and the up and next buttons step
 * the month. When online it calls WebServiceClient.listDailyPunchCardPost and rebuilds the list in
 * the success or additional callback; when offline it rebuilds at once. Each rebuild parses the
 * "punchCarData" preferences entry for the current year and month into PunchRecord objects. Each
 * record holds a date, its display text and a list of PunchCardTime items. The progress dialog
 * shown before a load is dismissed once the adapter is set.
 */
package one.widebox.smartimemo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.PunchRecordAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.PunchCardTime;
import one.widebox.smartimemo.entity.PunchRecord;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchRecordActivity extends ProtectedActivity implements View.OnClickListener {

    /**
     * Holds the month being shown; it starts at today and moves one month at a time.
     */
    private Date date;
    private TextView dateText;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_record);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        showProgressDialog();
        initView();
    }

    private void initView() {
        dateText = (TextView) findViewById(R.id.dateText);
        date = CalendarHelper.today();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.up).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        dateText.setText(AppService.formatMonthByLanguage(date));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
        } else {
            WebServiceClient.listDailyPunchCardPost(date, this, handler);
        }
    }
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        super.initToolbar(getString(R.string.punch_record_label),true);
    }

    private void createRecyclerView() {
        PunchRecordAdapter adapter = new PunchRecordAdapter(this, initData());
        recyclerView.setAdapter(adapter);
        dateText.setText(AppService.formatMonthByLanguage(date));
        dismissProgressDialog();
    }

    private List<PunchRecord> initData() {
        List<PunchRecord> data = new ArrayList<>();

        if(!RxNetUtils.isAvailable(this)){
            showToast(R.string.general_network_errors);
        }
        SharedPreferences preferences = getSharedPreferences("punchCarData", Context.MODE_PRIVATE);
        // The year and month plus one are joined without padding: year 2024 with getMonth 2 gives
        // "20243", and with getMonth 10 gives "202411".
        String yearMonth = "" + CalendarHelper.getYear(date) + (CalendarHelper.getMonth(date) + 1);
        // The literal "default" marks a missing entry and triggers the no-data toast below.
        String yearPunchCarData = preferences.getString("dailyPunchCardResponseDtos"+yearMonth, "default");

        if("default".equals(yearPunchCarData)){
            Toast.makeText(this,getString(R.string.no_punch_data),Toast.LENGTH_SHORT).show();
        }
        // A missing entry still reaches this parse, and since "default" is not a JSON object it
        // ends in the catch block.
        try{
            JSONObject jsonObject = new JSONObject(yearPunchCarData);
            JSONArray dailyPunchCardResponseDtos = jsonObject.getJSONArray("dailyPunchCardResponseDtos");
            List<PunchRecord> dailyPunchCardResponseDtoList = new ArrayList<>();
            for (int i=0; i<dailyPunchCardResponseDtos.length(); i++) {
                List<PunchCardTime> punchCardList = new ArrayList<>();
                JSONObject object = dailyPunchCardResponseDtos.getJSONObject(i);
                // These locals shadow the date and dateText fields and belong only to the record
                // being built.
                Date date = StringHelper.parseDate(object.getString("date"));
                String dateText = object.getString("dateText");
                // JsonHelper parses the text of the "items" field into an array, giving one
                // PunchCardTime per entry.
                PunchCardTime[] punchCardTimes = JsonHelper.fromJson(object.getString("items"), PunchCardTime[].class);
                punchCardList.addAll(Arrays.asList(punchCardTimes));
                dailyPunchCardResponseDtoList.add(new PunchRecord(date, dateText, punchCardList));
            }
            data.addAll(dailyPunchCardResponseDtoList);
        }catch (JSONException e){
            e.printStackTrace();
            // On any parse failure the method returns null instead of a partial or empty list, and
            // that null is passed straight to PunchRecordAdapter.
            return null;
        }
        return data;
    }

    @Override
    protected void onSuccessFromRequest() {
        createRecyclerView();
    }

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
        showProgressDialog();
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
        } else {
            WebServiceClient.listDailyPunchCardPost(date, this, handler);
        }
    }
}
