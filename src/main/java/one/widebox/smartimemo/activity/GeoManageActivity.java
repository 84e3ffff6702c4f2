/*
 * Shows the user's saved places in a swipeable list and lets them add, edit or delete entries.
 * onCreate builds the toolbar, whose add button needs GPS turned on, and sets up the RecyclerView.
 * onStart asks the web service for the list when online. onSuccessFromRequest then rebuilds
 * geoBeanList from the JSON kept in the "listGeoLocation" preferences under "GeoDto", as a "dtos"
 * array, and attaches a new adapter. Deleting first removes the entry from that cached JSON, then
 * posts a removal request, and onAdditionalFromRequest fetches the list again. Editing and adding
 * both open AddGeoActivity with the place's fields as extras.
 */
package one.widebox.smartimemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.GeoAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CommonDialogFragment;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.GeoBeanDto;
import one.widebox.smartimemo.webService.WebServiceClient;
import one.widebox.swipemenulib.SwipeMenuLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用戶地理位置列表
 */
public class GeoManageActivity extends ProtectedActivity {
    private RecyclerView recyclerView;
    /**
     * Replaced with a fresh list each time initData runs, so reloading does not duplicate entries.
     */
    private List<GeoBeanDto> geoBeanList;

    /**
     * Reset to null in initView and passed as the coordinates and address extras when the add
     * button opens AddGeoActivity.
     */
    private String _geoLatitude;
    private String _geoLontitude;
    private String _address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_geo);

        AppManager.getAppManager().addActivity(this);

        initToolbar();
        initView();
    }

    private void initView() {
        _geoLatitude = null;
        _geoLontitude = null;
        _address = null;

        geoBeanList = new ArrayList<>();

        // The RecyclerView is looked up even when offline, so a later start online can fill it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if (!RxNetUtils.isAvailable(this)) {
            showToast(R.string.general_network_errors);
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, initData only shows the network toast and returns, so no list is built.
        if(!RxNetUtils.isAvailable(this)){
            initData();
        }else{
            showProgressDialog();
            WebServiceClient.listGeoLocationPost(GeoManageActivity.this, handler);
        }
    }

    //初始化Toolbar
    private void initToolbar() {
        Toolbar appToolbar = (Toolbar) findViewById(R.id.toolbar);
        appToolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));

        initToolbar(getString(R.string.app_Settings_geo), true, R.drawable.add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a place needs GPS turned on. If it is off, a confirm dialog offers the
                // location settings, and cancelling does nothing.
                if (!RxNetUtils.isGpsEnabled(GeoManageActivity.this)) {
                    DialogFragmentHelper.showConfirmDialog(getString(R.string.general_setting),
                            getSupportFragmentManager(),
                            getString(R.string.message_position),
                            new IDialogResultListener<Integer>() {
                                @Override
                                public void onDataResult(Integer data) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            },
                            true,
                            false,
                            new CommonDialogFragment.OnDialogCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            });
                    return;
                } else {
                    Intent intent = new Intent(GeoManageActivity.this, AddGeoActivity.class);
                    // The add path sends no "geoName" or "activityName" extras; only the edit path
                    // below sets them.
                    intent.putExtra("geoLatitude", _geoLatitude);
                    intent.putExtra("geoLontitude", _geoLontitude);
                    intent.putExtra("geoAddress", _address);

                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createRecyclerView() {
        GeoAdapter adapter = new GeoAdapter(GeoManageActivity.this, geoBeanList);
        //添加删除数据
        adapter.setOnDelListener(new GeoAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos, GeoBeanDto geoBean) {
                if (!RxNetUtils.isAvailable(GeoManageActivity.this)) {
                    showToast(R.string.app_400);
                    return;
                }

                // The cache is edited before the server call. If the stored value is still
                // "default", it is not valid JSON, so the JSONException is caught, the cache stays
                // as it was, and the removal is still sent.
                SharedPreferences sharedPreferences = getSharedPreferences("listGeoLocation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String jsonString = sharedPreferences.getString("GeoDto", "default");
                List<Object> geoDtos = new ArrayList<>();
                try{
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("dtos");
                    // Every entry is appended, and one whose name matches is taken off again, so
                    // every place of that name leaves the cache.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        geoDtos.add(jsonArray.get(i));
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                        String name = jsonObject1.getString("name");
                        if(name.equals(geoBean.getGeoName())){
                            geoDtos.remove(geoDtos.size() - 1);
                        }
                    }
                    // The kept entries are wrapped back into a {"dtos": [...]} object, the same
                    // shape initData reads.
                    jsonArray = new JSONArray(geoDtos);

                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("dtos", jsonArray);
                    editor.putString("GeoDto", jsonObject1.toString());
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent even when the cache edit failed. The list refreshes through
                // onAdditionalFromRequest.
                showProgressDialog();
                WebServiceClient.removeGeoLocationPost(GeoManageActivity.this, handler, geoBean);
            }

            @Override
            public void onEdit(GeoBeanDto geoBean) {
                // 跳回修改嘅地方
                Intent intent = new Intent(GeoManageActivity.this, AddGeoActivity.class);
                intent.putExtra("geoName", geoBean.getGeoName());
                intent.putExtra("geoLatitude", geoBean.getGeoLatitude());
                intent.putExtra("geoLontitude", geoBean.getGeoLontitude());
                intent.putExtra("geoAddress", geoBean.getGeoAddress());
                // The "activityName" extra, set to the edit label, is only sent from this path.
                intent.putExtra("activityName", getString(R.string.general_edit));

                startActivity(intent);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift, any swipe menu that SwipeMenuLayout has cached as open is closed
                // smoothly. Returning false leaves scrolling and clicks to the RecyclerView.
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                        if (viewCache != null) {
                            viewCache.smoothClose();
                        }
                        break;
                }
                return false;
            }
        });

        // Every call builds a new adapter over the current geoBeanList, so each reload replaces
        // the old one.
        recyclerView.setAdapter(adapter);
    }

    private void initData(){
        // Offline, the progress dialog is closed and the list is left as it is.
        if (!RxNetUtils.isAvailable(this)) {
            dismissProgressDialog();
            Toast.makeText(this, getString(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
            return;
        }

        geoBeanList = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("listGeoLocation", Context.MODE_PRIVATE);
        // With nothing cached, "default" throws on parsing, the catch leaves the list empty, and
        // the empty list is still shown.
        String jsonString = sharedPreferences.getString("GeoDto", "default");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("dtos");

            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws if a key is missing. The catch then stops the loop, and only
                // the entries read before it stay in the list.
                String name = jsonArray.getJSONObject(i).getString("name");
                String latitude = jsonArray.getJSONObject(i).getString("latitude");
                String longitude = jsonArray.getJSONObject(i).getString("longitude");
                String geoAddress = jsonArray.getJSONObject(i).getString("geoAddress");

                // Blank fields are stored as "" so the adapter always gets non-blank-checked
                // strings.
                geoBeanList.add(
                        new GeoBeanDto(StringHelper.isBlank(name) ? "" : name,
                                StringHelper.isBlank(latitude) ? "" : latitude,
                                StringHelper.isBlank(longitude) ? "" : longitude,
                                StringHelper.isBlank(geoAddress) ? "" : geoAddress)
                );

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //创建RecyclerView
        createRecyclerView();
    }

    @Override
    protected void onSuccessFromRequest() {
        // Rebuilds the list and adapter from the cached JSON once the request reports success.
        initData();
    }

    @Override
    protected void onAdditionalFromRequest() {
        // Called after a removal to fetch the list again with the progress dialog shown.
        showProgressDialog();
        WebServiceClient.listGeoLocationPost(GeoManageActivity.this, handler);
    }
}
