/*
 * Lets the user name a Wi-Fi access point and save it to the server. onCreate fills the name field
 * from the "macName" extra. It fills the address label from the "macAddress" extra, or from the
 * BSSID of the current connection when that extra is null. The toolbar's save action checks the
 * trimmed name and network availability, then posts both values with the inherited handler. A
 * REQUEST_SUCCESSFUL reply leads to onSuccessFromRequest, which calls AppManager's finishActivity.
 */
package one.widebox.smartimemo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.webService.WebServiceClient;

public class AddWiFiActivity extends ProtectedActivity {
    private EditText macName;
    private TextView macAddress;
    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_wifi_add);
        AppManager.getAppManager().addActivity(this);
        macName = (EditText) findViewById(R.id.macName);
        macAddress = (TextView) findViewById(R.id.macAddress);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Intent intent = getIntent();
        String remarkName = intent.getStringExtra("macName");
        String macCode = intent.getStringExtra("macAddress");
        activityName = intent.getStringExtra("activityName");
        // Both extras may be absent; a null or blank name leaves the field empty and skips the
        // focus and cursor step.
        boolean macNameIsEmpty = StringHelper.isBlank(remarkName);
        macName.setText(macNameIsEmpty ? "" : remarkName);
        if (!macNameIsEmpty) {
            macName.requestFocus();
            // Puts the cursor after the prefilled text; for "Office" the selection index is 6.
            macName.setSelection(remarkName.length());
        }
        // Only a null extra falls back to the connected BSSID; an empty string passed as the extra
        // is shown as it is.
        macAddress.setText(macCode == null ? wifiInfo.getBSSID() : macCode);
        initToolbar();
        updateTextColor(macName, macNameIsEmpty ? "" : remarkName, R.color.save_change, R.color.save_current);
        KeyboardUtils.setFocusableAndShowKeyboard(this, macName);
    }


    @Override
    protected void onSuccessFromRequest() {
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Left empty, so this screen does nothing when the base handler reports ADDITIONAL or the
     * codes 7007 and 7009, apart from the toast shown for 7007.
     */
    @Override
    protected void onAdditionalFromRequest() {

    }

    /**
     * toolbar 右边的保存按钮
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(activityName == null ? getString(R.string.general_add) : activityName, true, getString(R.string.general_save),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is shown before validation, so each early return below must
                        // dismiss it. On the request path the base handler dismisses it when the
                        // reply message arrives.
                        showProgressDialog();
                        String name = StringHelper.trim(macName.getText().toString());
                        // The address is read back from the label, so it is whatever onCreate
                        // displayed, possibly the BSSID.
                        String address = StringHelper.trim(macAddress.getText().toString());
                        if (StringHelper.isBlank(name)) {
                            dismissProgressDialog();
                            showToast(R.string.wifi_name_required);
                            return;
                        }
                        if (!RxNetUtils.isAvailable(AddWiFiActivity.this)) {
                            dismissProgressDialog();
                            showToast(R.string.general_network_errors);
                            return;
                        }
                        // The address goes first and the name second; the outcome comes back as a
                        // message on handler.
                        WebServiceClient.saveOrUpdateWifiPointPost(AddWiFiActivity.this, handler, address, name);
                    }
                });
    }
}
