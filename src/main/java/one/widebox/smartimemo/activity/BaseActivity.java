/*
 * Base for the app's screens, giving each one a language-wrapped context, a shared progress
 * dialog, a Handler for web-service results and runtime permission helpers. Subclasses show the
 * dialog and pass handler to WebServiceClient. handleMessage dismisses the dialog and sends
 * REQUEST_SUCCESSFUL and ADDITIONAL to the two abstract callbacks, and turns the other codes into
 * toasts or dialogs. When the token or the staff entry is invalid, a confirm dialog deletes the
 * user data and returns to ChooseCompanyActivity. requestRunPermission reports to a
 * PermissionListener, while permissionVerification ends in the overridable hasPermission and
 * noPermission hooks.
 */
package one.widebox.smartimemo.activity;

import static one.widebox.smartimemo.internal.ApplicationConstants.ADDITIONAL;
import static one.widebox.smartimemo.internal.ApplicationConstants.COMPANY_ACTIVE_NO;
import static one.widebox.smartimemo.internal.ApplicationConstants.COMPANY_NO;
import static one.widebox.smartimemo.internal.ApplicationConstants.COMPANY_STAFF_INVALID;
import static one.widebox.smartimemo.internal.ApplicationConstants.DISABLED;
import static one.widebox.smartimemo.internal.ApplicationConstants.GEO_LOCATION_ERROR;
import static one.widebox.smartimemo.internal.ApplicationConstants.LOGIN_ERROR;
import static one.widebox.smartimemo.internal.ApplicationConstants.PASS_INCORRECT;
import static one.widebox.smartimemo.internal.ApplicationConstants.PERMISSION_DENIED;
import static one.widebox.smartimemo.internal.ApplicationConstants.REJECT_REASON_NOT;
import static one.widebox.smartimemo.internal.ApplicationConstants.REQUEST_SUCCESSFUL;
import static one.widebox.smartimemo.internal.ApplicationConstants.SERVICE_ERROR;
import static one.widebox.smartimemo.internal.ApplicationConstants.TOKEN_INVALID;
import static one.widebox.smartimemo.internal.ApplicationConstants.WIFI_ADDRESS_ERROR;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.LanguageUtil;
import one.widebox.smartimemo.components.MessageUtil;
import one.widebox.smartimemo.components.MyApplication;
import one.widebox.smartimemo.components.MyProgressDialog;
import one.widebox.smartimemo.imageselector.PermissionListener;
import one.widebox.smartimemo.imageselector.PermissionsManagerCompat;
import one.widebox.smartimemo.webService.WebServiceClient;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * A boxed Boolean that stays null until onStart, so isStateEnable must not be called earlier,
     * because unboxing null throws.
     */
    private Boolean mStateEnable;
    /**
     * Created with new in each activity's onCreate; it is used here only to reset the dialog-shown
     * flag.
     */
    public MyApplication myApplication;
    /**
     * Set to null in onStop, in onDestroy and on the back key; showProgressDialog builds a new one
     * on demand.
     */
    private MyProgressDialog myProgressDialog;

    protected PermissionsManagerCompat mPermissionsManagerCompat;
    private PermissionListener mListener;
    /**
     * Lets onRequestPermissionsResult tell requestRunPermission's requests apart from those sent
     * with PermissionsManagerCompat.REQUEST_CODE.
     */
    private static final int PERMISSION_REQUESTCODE = 100;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the activity uses it, so every resource lookup goes through the
        // context LanguageUtil returns.
        super.attachBaseContext(LanguageUtil.getAttachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = new MyApplication();
        myProgressDialog = new MyProgressDialog(this);
    }


    public void showProgressDialog() {
        // Needed after onStop or the back key has cleared the field, so a dialog can still be
        // shown later.
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(this);
        }
        myProgressDialog.show();
    }

    public void permissionVerification(String[] permissions) {
        // Builds a new manager on each call, replacing any earlier one. The outcome reaches
        // hasPermission or noPermission, either through MyOnPermissionsCallback or through
        // REQUEST_CODE in onRequestPermissionsResult.
        mPermissionsManagerCompat = new PermissionsManagerCompat(this);
        mPermissionsManagerCompat.setPermissions(permissions);
        mPermissionsManagerCompat.setPermissionCallback(new MyOnPermissionsCallback());
        mPermissionsManagerCompat.requestPermission();

    }

    public void dismissProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!"CheckInOut".equals(msg.obj))//云打卡页面自行关闭 dissmissProgressDialog
                dismissProgressDialog();
            // Codes listed here map to fixed string resources; all other codes go to MessageUtil
            // in the default branch.
            switch (msg.what) {
                case REQUEST_SUCCESSFUL:
                    onSuccessFromRequest();
                    break;
                case ADDITIONAL:
                    onAdditionalFromRequest();
                    break;
                case 400:
                    showToast(R.string.app_400);
                    break;
                case 401:
                    showToast(R.string.app_401);
                    break;
                case 403:
                    showToast(R.string.app_403);
                    break;
                case 404:
                    showToast(R.string.app_404);
                    break;
                case COMPANY_NO:
                    showToast(R.string.app_1000);
                    break;
                case 4002:
                    showToast(R.string.app_4002);
                    break;
                case TOKEN_INVALID:
                    // Clears the flag before showing the dialog; backToLogin clears it again once
                    // the user confirms.
                    myApplication.setDialogShow(false);
                    showConfirmDialogAndBackToLogin(getString(R.string.general_confirm), getString(R.string.app_5003));
                    break;
                case COMPANY_STAFF_INVALID:
                    myApplication.setDialogShow(false);
                    showConfirmDialogAndBackToLogin(getString(R.string.general_confirm), getString(R.string.app_5004));
                    break;
                case COMPANY_ACTIVE_NO:
                    showToast(R.string.service_active);
                    break;
                case SERVICE_ERROR:
                    showToast(R.string.app_6001);
                    break;
                case 7001:
                    showToast(R.string.app_7001);
                    break;
                case 7002:
                    showToast(R.string.app_7002);
                    break;
                case 7003:
                    showToast(R.string.app_7003);
                    break;
                case REJECT_REASON_NOT:
                    showToast(R.string.app_7005);
                    break;
                case 7006:
                    showToast(R.string.app_7006);
                    break;
                case 7007:
                    showToast(R.string.app_7007);
                    // 7007 shows its toast and still lets the subclass react; 7009 below does the
                    // same without a toast.
                    onAdditionalFromRequest();
                    break;
                case 7008:
                    showToast(R.string.app_7008);
                    break;
                case 7009:
                    onAdditionalFromRequest();
                    break;
                case 7010:
                    showToast(R.string.app_7010);
                    break;
                case WIFI_ADDRESS_ERROR:
                    // Shown as a tips dialog rather than a toast, with no result listener.
                    DialogFragmentHelper.showTips(getSupportFragmentManager(), getString(R.string.general_confirm), getString(R.string.app_8001), null);
                    break;
                case GEO_LOCATION_ERROR:
                    showToast(R.string.app_8002);
                    break;
                case LOGIN_ERROR:
                    showToast(R.string.app_9001);
                    break;
                case DISABLED:
                    showToast(R.string.app_9002);
                    break;
                case PERMISSION_DENIED:
                    showToast(R.string.app_9003);
                    break;
                case PASS_INCORRECT:
                    showToast(R.string.app_9004);
                    break;
                default:
                    // Any code not listed above, such as an unexpected server code, is turned into
                    // text by MessageUtil.
                    showToastByCode(msg.what);
                    break;
            }
        }
    };

    private void showToastByCode(Integer code) {
        Toast.makeText(this, MessageUtil.get(this, code), Toast.LENGTH_LONG).show();
    }

    public void showToast(Integer messageId) {
        Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showToastAndBackToLogin(Integer messageId) {
        // Navigation starts before the toast, which uses the short duration, unlike the long
        // toasts elsewhere.
        backToLogin();
        Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        // onStart and onResume mark the state as usable again after onSaveInstanceState has
        // cleared it.
        mStateEnable = true;
        super.onStart();
    }

    @Override
    protected void onResume() {
        mStateEnable = true;
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // From here until the next onStart or onResume, isStateEnable returns false, so callers
        // can avoid fragment transactions after the state has been saved.
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed and dropped on every stop, so a stopped screen never keeps it
        // showing; the next showProgressDialog builds a fresh one.
        dismissProgressDialog();
        myProgressDialog = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mStateEnable = false;
        dismissProgressDialog();
        myProgressDialog = null;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, super is not called; the activity is finished through AppManager and the
        // method returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissProgressDialog();
            myProgressDialog = null;
            AppManager.getAppManager().finishActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    protected void showConfirmDialogAndBackToLogin(String title, String message) {
        // Whatever result the dialog reports, the user data is deleted and the app returns to
        // login.
        DialogFragmentHelper.showConfirmDialog(title, getSupportFragmentManager(), message, new IDialogResultListener<Integer>() {

            @Override
            public void onDataResult(Integer result) {
                WebServiceClient.deleteUserData(BaseActivity.this);
                backToLogin();
            }

        }, false, false, null);
    }

    protected void backToLogin() {
        myApplication.setDialogShow(false);
        // If ChooseCompanyActivity is already in AppManager's stack, backToMainActivity returns to
        // it; otherwise a new one is started.
        if (AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class)) {
            AppManager.getAppManager().backToMainActivity(ChooseCompanyActivity.class);
        } else {
            startActivity(new Intent(BaseActivity.this, ChooseCompanyActivity.class));
        }
    }

    /**
     * Called by handler for REQUEST_SUCCESSFUL, after the dialog has been dismissed unless msg.obj
     * is "CheckInOut".
     */
    protected abstract void onSuccessFromRequest();

    /**
     * Called for ADDITIONAL and also for the codes 7007 and 7009.
     */
    protected abstract void onAdditionalFromRequest();

    public boolean isStateEnable() {
        return mStateEnable;
    }


    public void requestRunPermission(String[] permissions, PermissionListener listener) {
        mListener = listener;

        List<String> permissionList = new ArrayList<>();
        // Collects only permissions not yet granted. The two SDK checks exclude each other, so
        // each entry is added at most once; a duplicate in the input is added twice.
        for (String s : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(s);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && PermissionChecker.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(s);
            }
        }
        // If all permissions are already granted, onGranted runs at once and no system prompt is
        // shown.
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]),
                    PERMISSION_REQUESTCODE);
        } else {
            mListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUESTCODE:
                // An empty result array, as Android delivers for a cancelled request, calls
                // neither listener method.
                if (grantResults.length > 0) {
                    List<String> deniedList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; ++i) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permission);
                        }
                    }
                    // For example, asking for camera and storage with storage denied gives
                    // deniedList [storage] and calls onDenied.
                    if (deniedList.isEmpty()) {
                        mListener.onGranted();
                    } else {
                        mListener.onDenied(deniedList);
                    }
                }
                break;
            // Same check as above, but the outcome goes to the hasPermission and noPermission
            // hooks.
            case PermissionsManagerCompat.REQUEST_CODE:
                if (grantResults.length > 0) {
                    List<String> deniedList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; ++i) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permission);
                        }
                    }
                    if (deniedList.isEmpty()) {
                        hasPermission();
                    } else {
                        noPermission();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty defaults; subclasses override these two hooks to react to the results of
     * permissionVerification.
     */
    protected void hasPermission() {
    }

    protected void noPermission() {
    }


    /**
     * Forwards PermissionsManagerCompat's callback to the same two hooks, so both routes end in
     * hasPermission or noPermission.
     */
    private class MyOnPermissionsCallback implements PermissionsManagerCompat.OnPermissionsCallback {
        @Override
        public void hasPermissions() {
            hasPermission();
        }

        @Override
        public void noPermissions() {
            noPermission();
        }
    }
}
