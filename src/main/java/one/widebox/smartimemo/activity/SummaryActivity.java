/*
 * Takes the year from the intent in onCreate and, on every onStart, either fetches that year's
 * summary or, offline, shows what is cached at once. The fetch's answer arrives at
 * onSuccessFromRequest, which, like the offline path, rebuilds the list from the
 * "listLeaveSummary" preferences under "leaveSummaryResponseDtos" followed by the year, so both
 * paths show the same stored data.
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
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.SummaryAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.entity.Summary;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the leave summary of the year given as the string extra "year": each leave type with the
 * days used and, when the server's data has showBalance, the balance. Read from the cached
 * listLeaveSummary response after a fetch or offline.
 */
public class SummaryActivity extends ProtectedActivity {

    private String year;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        AppManager.getAppManager().addActivity(this);
        // The extra must be a decimal year, since onStart parses it with Integer.valueOf; it also
        // forms the cache key.
        year = getIntent().getStringExtra("year");
        initToolbar();
        ((TextView) findViewById(R.id.dateText)).setText(year);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        super.initToolbar(getString(R.string.leave_summary_label), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!RxNetUtils.isAvailable(this)) {
            showToast(R.string.general_network_errors);
            createRecyclerView();
        } else {
            showProgressDialog();
            WebServiceClient.listLeaveSummary(Integer.valueOf(year), this, handler);
        }
    }

    /**
     * Builds the list from the cache for the year. A missing or malformed entry gives an empty
     * list.
     */
    private void createRecyclerView() {
        List<Summary> summaries = new ArrayList<>();
        // Stays false when parsing fails, which hides the balance column.
        Boolean showBalance = false;
        SharedPreferences preferences = getSharedPreferences("listLeaveSummary", Context.MODE_PRIVATE);
        // The empty default makes the JSONObject constructor throw JSONException, so an uncached
        // year shows an empty list.
        String data = preferences.getString("leaveSummaryResponseDtos" + year, "");
        try {
            JSONObject jsonObj = new JSONObject(data);
            // Read before the array, so a missing "showBalance" also leaves the list empty.
            showBalance = jsonObj.getBoolean("showBalance");
            Summary[] result = JsonHelper.fromJson(jsonObj.getString("leaveSummaryResponseDtos"), Summary[].class);
            summaries.addAll(Arrays.asList(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The header label and the adapter use the same flag, so the column and its heading show
        // or hide together.
        findViewById(R.id.balanceLabel).setVisibility(showBalance ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new SummaryAdapter(this, summaries, showBalance));
    }

    @Override
    protected void onSuccessFromRequest() {
        createRecyclerView();
    }

    @Override
    protected void onAdditionalFromRequest() {
        // listLeaveSummary never reports 4.
    }
}
