/*
 * Shows one year's public holidays in a vertical list, and the up and next buttons step the year.
 * On start and after each year change it asks WebServiceClient for that year when the network is
 * available; the success and additional callbacks then rebuild the list. With no network it
 * rebuilds the list at once. The list is always built from the "publicHolidays" preferences entry
 * for the current year, so it shows whatever is stored there. The progress dialog shown before
 * each load is dismissed when the list is built.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.PublicHolidaysAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.dtos.PublicHolidayDto;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicHolidayActivity extends ProtectedActivity implements View.OnClickListener {

    /**
     * Holds the displayed year: it starts at today, and only its year part is used for lookups and
     * for the heading.
     */
    private Date date;
    private TextView dateText;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_holiday);
        AppManager.getAppManager().addActivity(this);
        initView();
        initToolbar();
        // createRecyclerView dismisses this dialog once a list has been built.
        showProgressDialog();
    }

    private void initView() {
        dateText = (TextView) findViewById(R.id.dateText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.up).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        date = CalendarHelper.today();
        dateText.setText(AppService.formatYearByLanguage(date));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        super.initToolbar(getString(R.string.holidays_label),true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the list is reloaded every time
        // the user returns to this screen.
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
        } else {
            WebServiceClient.listHolidayPost(CalendarHelper.getYear(date), this, handler);
        }
    }

    private void createRecyclerView() {
        PublicHolidaysAdapter adapter = new PublicHolidaysAdapter(this, initData());
        dateText.setText(AppService.formatYearByLanguage(date));
        recyclerView.setAdapter(adapter);
        dismissProgressDialog();
    }

    /**
     * Reads the key "holidayResponseDtos" plus the year, for example "holidayResponseDtos2024".
     * JsonHelper parses the text of the stored object's "holidayResponseDtos" field into the DTO
     * array. When nothing is stored, the empty default does not parse as a JSON object, so the
     * JSONException branch returns the empty list.
     */
    private List<PublicHolidayDto> initData() {
        List<PublicHolidayDto> datas = new ArrayList<>();
        // When offline this toast appears in addition to the cached list.
        if(!RxNetUtils.isAvailable(this)){
            showToast(R.string.general_network_errors);
        }
        SharedPreferences preferences = getSharedPreferences("publicHolidays", Context.MODE_PRIVATE);
        String year = "" + CalendarHelper.getYear(date);
        String yearHolidayData = preferences.getString("holidayResponseDtos"+year, "");
        try{
            JSONObject jsonObject = new JSONObject(yearHolidayData);
            String holidayResponseDtos = jsonObject.getString("holidayResponseDtos");
            PublicHolidayDto[] data = JsonHelper.fromJson(holidayResponseDtos,PublicHolidayDto[].class);
            datas.addAll(Arrays.asList(data));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return datas;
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
        // Any other view id leaves date unchanged but still reloads the same year.
        switch (v.getId()) {
            case R.id.up:
                date = CalendarHelper.increaseYears(date, -1);
                break;
            case R.id.next:
                date = CalendarHelper.increaseYears(date, 1);
                break;
        }
        showProgressDialog();
        if (!RxNetUtils.isAvailable(this)) {
            createRecyclerView();
        } else {
            WebServiceClient.listHolidayPost(CalendarHelper.getYear(date), this, handler);
        }
    }
}
