/*
 * Lets the user enter a company ID or code, checks it and looks the company up, then opens the
 * matching login screen. onCreate reads the last saved value from the "companyIdOrCode"
 * preferences, with "default" meaning none, and asks for runtime permissions. onStart fills the
 * input field, and the next button validates the text, checks the phone-state permission and the
 * network, then fetches the company on a background thread through the shared handler.
 * onSuccessFromRequest reads the first Company from Realm, saves the entered value and chooses
 * WebLoginActivity or LoginActivity. The companyIdOrCode field links the click to the success
 * callback, and the back key must be pressed twice within two seconds to exit.
 */
package one.widebox.smartimemo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.PermissionsLogUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.imageselector.PermissionListener;
import one.widebox.smartimemo.webService.WebServiceClient;

public class ChooseCompanyActivity extends ProtectedActivity implements View.OnClickListener {
    //是否正在退出
    private boolean isExit;
    /**
     * Holds the saved value at start, then the upper-cased input; onSuccessFromRequest stores it
     * as the new default.
     */
    private String companyIdOrCode;
    private EditText companyIdEdtTxt;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_company);
        AppManager.getAppManager().addActivity(this);

        SharedPreferences sharedPreferences = getSharedPreferences("companyIdOrCode", Context.MODE_PRIVATE);
        // "default" marks that nothing was saved yet. Saved values are upper-cased, so a saved
        // code never equals this lower-case marker.
        companyIdOrCode = sharedPreferences.getString("defaultCompanyIdOrCode", "default");

        requestRunPermission();
    }

    private void initView() {
        companyIdEdtTxt = (EditText) findViewById(R.id.edtTxt_companyId);

        // With a saved "AB-12" the field shows "AB-12" and the cursor goes to position 5, the end;
        // with nothing saved the field is empty and the cursor is at 0.
        boolean isEmpty = "default".equals(companyIdOrCode);
        companyIdEdtTxt.setText(isEmpty ? "" : companyIdOrCode);
        int length = companyIdOrCode.length();

        findViewById(R.id.btn_next).setOnClickListener(this);
        KeyboardUtils.setFocusableAndShowKeyboard(this, companyIdEdtTxt);
        companyIdEdtTxt.setSelection(isEmpty ? 0 : length);
    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen puts the field, listener and keyboard
        // back in place.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if the activity is destroyed while a lookup is still running.
        dismissProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                AppManager.getAppManager().AppExit(this);
            } else {
                Toast.makeText(this, getResources().getString(R.string.again_to_exit), Toast.LENGTH_SHORT).show();
                isExit = true;
                // Posted on the main thread; after 2000 ms it clears isExit, so a press after that
                // shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rootView) {
            KeyboardUtils.hideKeyboard(this);
        }

        if (v.getId() == R.id.btn_next) {
            // The value is upper-cased before matching, so lower-case input passes the pattern and
            // is sent in upper case. For example, " ab-12 " becomes "AB-12", in every locale.
            companyIdOrCode = StringHelper.trim(companyIdEdtTxt.getText().toString()).toUpperCase(Locale.ROOT);
            // Inside the class, "A-Z" and "0-9" are ranges and the hyphen between them is a
            // literal, so "AB-12" matches, while "AB 12" or "AB_12" fail. The "+" also rejects
            // empty input.
            String ID_OR_CODE_PATTERN = "^[A-Z-0-9]+$";
            Pattern pattern = Pattern.compile(ID_OR_CODE_PATTERN);
            Matcher matcher = pattern.matcher(companyIdOrCode);

            if (!matcher.matches()) {
                showToast(R.string.app_1000);
                return;
            }

            // Phone-state access is required before the lookup. Both branches return, so the user
            // has to press next again after granting it.
            if (!PermissionsLogUtils.isAppliedPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                // When the system will still show its prompt, the permission is requested again.
                // Otherwise a dialog offers this app's details page in system settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    permissionVerification(new String[]{Manifest.permission.READ_PHONE_STATE});
                } else {
                    DialogFragmentHelper.showConfirmDialog(
                            getSupportFragmentManager(),
                            getString(R.string.general_setting),
                            getString(R.string.permission_phone),
                            new IDialogResultListener<Integer>() {
                                @Override
                                public void onDataResult(Integer data) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }
                    );
                }

                return;
            }

            if (StringHelper.isBlank(companyIdOrCode)) {
                showToast(R.string.id_required);
                return;
            }

            if (!RxNetUtils.isAvailable(this)) {
                showToast(R.string.general_network_errors);
                return;
            }

            showProgressDialog();

            // The web call runs off the main thread, and its result comes back through the
            // activity's handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebServiceClient.getCompany(companyIdOrCode, ChooseCompanyActivity.this, handler);
                }
            }).start();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void requestRunPermission() {
        // All seven permissions are asked for at launch. Both listener callbacks are empty, so the
        // next button checks phone state again on its own.
        requestRunPermission(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE

        }, new PermissionListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
            }
        });
    }

    @Override
    protected void onSuccessFromRequest() {
        dismissProgressDialog();

        // If no Company is stored, the method returns after closing Realm, without saving the
        // value or moving on.
        Realm realm = Realm.getDefaultInstance();
        Company company = realm.where(Company.class).findFirst();

        if (company == null) {
            realm.close();
            return;
        }

        // A detached copy is taken so its fields can still be read after realm.close() on the next
        // line.
        Company realmCompany = realm.copyFromRealm(company);
        realm.close();

        SharedPreferences sharedPreferences = getSharedPreferences("companyIdOrCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved only after a successful lookup, so the next launch fills the field with a code
        // that worked.
        editor.putString("defaultCompanyIdOrCode", companyIdOrCode);
        editor.apply();

        String companyId = StringHelper.trim(realmCompany.getCompanyId().toString());

        // A non-blank authentication URL leads to the web login screen with the trimmed company
        // ID. Otherwise the regular login screen opens.
        if (StringHelper.isNotBlank(realmCompany.getAuthenUrl())) {
            Intent intent = new Intent(this, WebLoginActivity.class);
            intent.putExtra("companyId", companyId);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
