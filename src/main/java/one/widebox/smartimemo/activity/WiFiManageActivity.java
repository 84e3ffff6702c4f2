/*
 * Lists the company's registered Wi-Fi access points and lets the user add, edit or swipe-delete
 * them. When a network is available, onStart requests the list from the server. The reply comes
 * back through the inherited handler, and onSuccessFromRequest runs initData. initData reads the
 * list cached under "WifiDto" in the "listWifiPoint" preferences, checks whether the current
 * connection matches an entry, and builds the adapter through createRecyclerView. A delete edits
 * that cache and posts the removal, and a "removeWifiPoint" bus event triggers a new list request.
 */
package one.widebox.smartimemo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.WiFiAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CommonDialogFragment;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.PermissionsLogUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.WiFiBean;
import one.widebox.smartimemo.webService.WebServiceClient;
import one.widebox.swipemenulib.SwipeMenuLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiManageActivity extends ProtectedActivity {

    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every initData call and handed to the adapter in createRecyclerView.
     */
    private List<WiFiBean> wiFiBeansList;
    /**
     * Shared by initData and createRecyclerView; each of them reopens it, and onDestroy closes
     * whichever instance is left.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_wifi);
        AppManager.getAppManager().addActivity(WiFiManageActivity.this);
        // Registering here pairs with unregister in onDestroy, so handleEvent receives events for
        // the activity's whole lifetime.
        EventBusUtils.register(this);
        initToolbar();

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline, initData is called directly; it shows the network error and returns before
        // touching the list view.
        if(RxNetUtils.isAvailable(this)==false){
            initData();
        }else {
            showProgressDialog();
            WebServiceClient.listWifiPointPost(this, handler, false);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        // The add icon opens AddWiFiActivity, but only when online and only once fine location
        // permission is granted.
        initToolbar(getString(R.string.app_Settings_wifi), true, R.drawable.add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetWork = RxNetUtils.isAvailable(WiFiManageActivity.this);
                if (isNetWork == false) {
                    showToast(R.string.general_network_errors);
                    return;
                }
                // Without ACCESS_FINE_LOCATION, a confirm dialog instead offers the system Wi-Fi
                // settings, started with request code 10.
                if(false==PermissionsLogUtils.isAppliedPermission(WiFiManageActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)){
                    DialogFragmentHelper.showConfirmDialog(getString(R.string.general_setting), getSupportFragmentManager(), getString(R.string.company_wifi), new IDialogResultListener<Integer>() {
                        @Override
                        public void onDataResult(Integer data) {
                            Intent wifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(wifiSetting, 10);
                        }
                    }, true, false, new CommonDialogFragment.OnDialogCancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
                }else{
                    Intent intent = new Intent(WiFiManageActivity.this, AddWiFiActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onAdditionalFromRequest() {
        // Any other request outcome just shows the app_400 message.
        showToast(R.string.app_400);
    }

    @Override
    protected void onSuccessFromRequest() {
        initData();
    }

    private void createRecyclerView() {
        // createRecyclerView is only called from initData after the field is set, so it is not
        // null here; that Realm is closed and a fresh one opened before the company row is read.
        this.realm.close();
        this.realm = Realm.getDefaultInstance();
        final Company company = this.realm.where(Company.class).findFirst();
        // Without a company row no adapter is set, and the list view keeps whatever it showed
        // before.
        if(company==null) return;
        final WiFiAdapter adapter = new WiFiAdapter(this, company, wiFiBeansList);

        adapter.setOnDelListener(new WiFiAdapter.onSwipeListener() {

            @Override
            public void onDel(int pos, String name, String macAddress) {
                showProgressDialog();
                // The cached list is edited first, so the local copy loses the deleted entry;
                // after that the removal request is posted.
                SharedPreferences sp = getSharedPreferences("listWifiPoint", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // With no cached value the parse fails and the exception is logged. The cache
                // stays as it was, but the removal request is still sent.
                String jsonString = sp.getString("WifiDto", "");
                try {
                    JSONObject allJson = new JSONObject(jsonString);
                    JSONArray jsonArray = allJson.getJSONArray("dtos");
                    List list = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject secondJson = (JSONObject) jsonArray.get(i);
                        // An entry is dropped only if both its name and its MAC match.
                        if (secondJson.getString("name").equals(name) && secondJson.getString("macAddress").equals(macAddress)) {
                        } else {
                            list.add(jsonArray.get(i));
                        }
                    }
                    // The filtered entries replace "dtos" and the rest of the cached object is
                    // kept; for example, three entries with one match leave two.
                    allJson.put("dtos", new JSONArray(list));
                    editor.putString("WifiDto", allJson.toString());
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebServiceClient.removeWifiPointPost(WiFiManageActivity.this, handler, name, macAddress);
            }

            @Override
            public void onEdit(String name, String macAddress) {
                // Editing reuses AddWiFiActivity, passing the entry's name and MAC and the edit
                // label as extras.
                Intent intent = new Intent(WiFiManageActivity.this, AddWiFiActivity.class);
                intent.putExtra("macName", name);
                intent.putExtra("macAddress", macAddress);
                intent.putExtra("activityName", getString(R.string.general_edit));
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.performClick();
        // Each touch release closes any swipe menu left open; returning false lets the
        // RecyclerView still handle the event.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:

                        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                        if (null != viewCache) {
                            viewCache.smoothClose();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void initData() {
        // A new empty list is made before the network check, so an offline call leaves the field
        // empty.
        wiFiBeansList = new ArrayList<>();
        if(RxNetUtils.isAvailable(this)==false) {
            dismissProgressDialog();
            Toast.makeText(this, getString(R.string.general_network_errors), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each call reopens a Realm into the same field, closing the one before, since onDestroy
        // closes only the last one.
        if (this.realm != null) {
            this.realm.close();
        }
        this.realm = Realm.getDefaultInstance();
        Company company = this.realm.where(Company.class).findFirst();
        if(company==null) return;

        SharedPreferences sp = getSharedPreferences("listWifiPoint", MODE_PRIVATE);
        // The "default" fallback is not valid JSON, so with no cache the parse below throws, the
        // list stays empty and createRecyclerView still runs.
        String jsonString = sp.getString("WifiDto", "default");
        String macAddress2 = "default";
        String name2 = "default";

        // Without location permission the list is not built at all, and the dialog offers the
        // system Wi-Fi settings instead.
        if(false==PermissionsLogUtils.isAppliedPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)){
            DialogFragmentHelper.showConfirmDialog(getString(R.string.general_setting), getSupportFragmentManager(), getString(R.string.company_wifi), new IDialogResultListener<Integer>() {
                @Override
                public void onDataResult(Integer data) {
                    Intent wifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(wifiSetting, 10);
                }
            }, true, false, new CommonDialogFragment.OnDialogCancelListener() {
                @Override
                public void onCancel() {
                }
            });
        }else{
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The BSSID of the connected access point is compared with each cached entry.
            String macAddress = wifiInfo.getBSSID();
            // updateImageUIVISIBLE is called once before the loop, and updateImageUIINVISIBLE is
            // called for each matching entry.
            updateImageUIVISIBLE();
            try {
                JSONObject allJson = new JSONObject(jsonString);
                JSONArray jsonArray = allJson.getJSONArray("dtos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject secondJson = jsonArray.getJSONObject(i);
                    if(secondJson ==null) return;
                    macAddress2 = secondJson.getString("macAddress");
                    name2 = secondJson.getString("name");

                    if(company.getStrictWifiAddress()){
                        // In strict mode the full BSSID must equal the cached MAC exactly.
                        if(secondJson.getString("macAddress").equals(wifiInfo.getBSSID())){
                            updateImageUIINVISIBLE();
                        }
                    }else{
                        // 只比较前15个字符
                        if (macAddress != null && macAddress.length() >= 15 && macAddress2.length() >= 15) {
                            // For example, "aa:bb:cc:dd:ee:01" and "aa:bb:cc:dd:ee:02" share
                            // "aa:bb:cc:dd:ee:" and count as a match. macAddress is reassigned to
                            // its prefix, which is still 15 characters long for later entries.
                            macAddress = macAddress.substring(0,15);
                            if(macAddress.equals(macAddress2.substring(0,15))){
                                updateImageUIINVISIBLE();
                            }
                        }
                    }
                    // Blank values are stored as empty strings before the entry is added.
                    if (StringHelper.isBlank(macAddress2)) {
                        macAddress2 = "";
                    }
                    if (StringHelper.isBlank(name2)) {
                        name2 = "";
                    }
                    wiFiBeansList.add(new WiFiBean(macAddress2, name2));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is built after the loop even if parsing failed partway, so it shows
            // whatever entries were added.
            createRecyclerView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so the bus stops delivering to a
        // destroyed activity.
        EventBusUtils.unregister(this);
        if (this.realm != null) {
            this.realm.close();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event) {
        if (event == null) return;
        // Only "removeWifiPoint" events trigger a reload; it uses the same request and handler as
        // onStart, on the main thread.
        if("removeWifiPoint".equals(event.type)){
            showProgressDialog();
            WebServiceClient.listWifiPointPost(this, handler, false);
        }
    }
}
