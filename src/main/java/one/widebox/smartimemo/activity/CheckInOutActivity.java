/*
 * Reads the company's allowed punch ways from Realm once at creation and fetches today's list
 * through WebServiceClient, whose answers arrive at onSuccessFromRequest (code 0) or
 * onAdditionalFromRequest (code 4). A Wi-Fi punch and a list fetch both end in
 * onSuccessFromRequest, so the punching flag tells them apart. A location punch starts the
 * location client, whose one report is posted from mListener and answered through
 * onAdditionalFromRequest. Any punch leads to punched, which fetches the list again. The own-code
 * dialog redraws itself through codeTick on codeHandler until it is dismissed, and onDestroy
 * dismisses it so that loop ends.
 */
package one.widebox.smartimemo.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.CheckAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.BottomAnimDialog;
import one.widebox.smartimemo.components.DensityUtil;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.PermissionsLogUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.encoding.EncodingHandler;
import one.widebox.smartimemo.encoding.Totp;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.PunchCardTime;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.imageselector.PermissionListener;
import one.widebox.smartimemo.internal.ApplicationConstants;
import one.widebox.smartimemo.webService.WebServiceClient;

/**
 * Check in and out: today's punches, and a sheet with the ways the company allows (Wi-Fi,
 * location, scan, photo, own QR code). The list is fetched again after each punch and on the
 * "scanUpdateCheckInOut" event that the scan and photo screens post.
 */
public class CheckInOutActivity extends ProtectedActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Detached copy of the first stored Company, read once in initView; showWays offers the ways
     * this copy allows, so changes stored while the screen is open are not seen here.
     */
    private Company company;
    /**
     * Built in initView with mListener attached; started for each location punch and stopped again
     * in mListener after the first report.
     */
    private LocationClient mLocClient;
    /**
     * Set while a Wi-Fi punch is sent, since its success (0) reaches onSuccessFromRequest like
     * the list's; every list fetch clears it.
     */
    private boolean punching;
    /**
     * Kept so onDestroy can dismiss it; dismissing it removes codeTick from codeHandler and so
     * ends the redraw loop.
     */
    private AlertDialog codeDialog;
    /**
     * The image view of the dialog opened last; codeTick draws into it.
     */
    private ImageView codeImage;
    /**
     * The code drawn last, compared on each tick so the QR bitmap is only rebuilt when the code
     * changes.
     */
    private String shownCode;
    /**
     * Created with the activity on the main thread, so codeTick runs there and may touch views.
     */
    private final Handler codeHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_out);
        AppManager.getAppManager().addActivity(this);
        EventBusUtils.register(this);
        initToolbar();
        // Must run before loadList: the offline path of loadList calls createRecyclerView, which
        // needs recyclerView and its layout manager.
        initView();
        loadList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        super.initToolbar(getString(R.string.checkInOut_label), true);
    }

    private void initView() {
        Realm realm = Realm.getDefaultInstance();
        // Copied out of Realm so the object stays usable after the instance is closed on the next
        // line.
        company = realm.copyFromRealm(realm.where(Company.class).findFirst());
        realm.close();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.btn_check_in_out).setOnClickListener(this);

        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(mListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Addresses are needed because getAddrStr is sent twice with each location punch.
        option.setIsNeedAddress(true);
        // No scan span: one report per start, which is sent as the punch.
        mLocClient.setLocOption(option);
    }

    /**
     * Offline, the cached list is shown; online, it is fetched and shown from onSuccessFromRequest.
     */
    private void loadList() {
        // Cleared on every load, so after a Wi-Fi punch the list's own answer is shown rather than
        // taken as a second punch: punch sets true, answer 0 goes to punched, loadList clears it,
        // the list's answer 0 goes to createRecyclerView.
        punching = false;
        if (!RxNetUtils.isAvailable(this)) {
            showToast(R.string.general_network_errors);
            createRecyclerView();
            return;
        }
        showProgressDialog();
        // The list that is later shown is the one read from the "dailyCheckInOut" preferences, not
        // a value handed back by this call.
        WebServiceClient.findDailyCheckInOutPost(this, handler);
    }

    private void createRecyclerView() {
        List<PunchCardTime> data = new ArrayList<>();
        SharedPreferences preferences = getSharedPreferences("dailyCheckInOut", Context.MODE_PRIVATE);
        // Null when nothing is cached yet, which leaves the list empty.
        String dailyCheckInOut = preferences.getString("dailyCheckInOut", null);
        if (dailyCheckInOut != null) {
            try {
                // The cached JSON keeps the rows as a JSON string under "items"; a malformed entry
                // or a missing key throws JSONException, which is only logged, so the list stays
                // empty.
                String items = new JSONObject(dailyCheckInOut).getString("items");
                data.addAll(Arrays.asList(JsonHelper.fromJson(items, PunchCardTime[].class)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new adapter on each load, so the whole list is replaced.
        recyclerView.setAdapter(new CheckAdapter(this, data));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_check_in_out) {
            showWays();
        }
    }

    /**
     * Rows 1 to 5 are Wi-Fi, location, scan, photo and own QR code; a way the company does not
     * open gets no name, so its row is hidden.
     */
    private void showWays() {
        // Argument order: title, the five way names, the cancel name, six nulls this screen leaves
        // unset, then the five icons; the name order matches onItem1Listener to onItem5Listener,
        // and onItem6Listener is cancel.
        final BottomAnimDialog dialog = new BottomAnimDialog(this,
                getString(R.string.checkin_choose),
                company.getOpenWifi() ? getString(R.string.checkin_wifi) : null,
                company.getOpenGeo() ? getString(R.string.checkin_location) : null,
                company.getOpenScan() ? getString(R.string.checkin_scan) : null,
                company.getOpenCamera() ? getString(R.string.camera_check_label) : null,
                company.getOpenQRCode() ? getString(R.string.checkin_my_code) : null,
                getString(R.string.general_cancel),
                null, null, null, null, null, null,
                ContextCompat.getDrawable(this, R.drawable.wifi),
                ContextCompat.getDrawable(this, R.drawable.location),
                ContextCompat.getDrawable(this, R.drawable.qr_initiative),
                ContextCompat.getDrawable(this, R.drawable.camera),
                ContextCompat.getDrawable(this, R.drawable.qr_code));
        // Each item dismisses the sheet before acting, so it is gone before any screen or dialog
        // opens.
        dialog.setClickListener(new BottomAnimDialog.BottomAnimDialogListener() {
            @Override
            public void onItem1Listener() {
                dialog.dismiss();
                wifiCheckInOut();
            }

            @Override
            public void onItem2Listener() {
                dialog.dismiss();
                locationCheckInOut();
            }

            @Override
            public void onItem3Listener() {
                dialog.dismiss();
                // The scan screen posts "scanUpdateCheckInOut" on success, and handleEvent then
                // reloads this list.
                startActivity(new Intent(CheckInOutActivity.this, CaptureActivity.class));
            }

            @Override
            public void onItem4Listener() {
                dialog.dismiss();
                // The photo screen posts the same event, so this list also refreshes through
                // handleEvent.
                startActivity(new Intent(CheckInOutActivity.this, LocationCameraActivity.class));
            }

            @Override
            public void onItem5Listener() {
                dialog.dismiss();
                showMyCode();
            }

            @Override
            public void onItem6Listener() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the connected network's BSSID; the server matches it against the company's Wi-Fi
     * points. Without the location permission the BSSID can't be read, so the user is sent to
     * the Wi-Fi settings instead.
     */
    private void wifiCheckInOut() {
        // The permission is only checked here, never requested; without it the confirm dialog
        // offers the Wi-Fi settings and no punch is sent.
        if (!PermissionsLogUtils.isAppliedPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), getString(R.string.general_setting),
                    getString(R.string.company_wifi), new IDialogResultListener<Integer>() {
                        @Override
                        public void onDataResult(Integer result) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                                    ApplicationConstants.CHECK_IN_OUT_REQUEST_CODE);
                        }
                    });
            return;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        showProgressDialog();
        // Set before the request so that its success is routed to punched and not to
        // createRecyclerView.
        punching = true;
        WebServiceClient.wifiCheckInOutPost(this, handler, wifiManager.getConnectionInfo().getBSSID());
    }

    private void locationCheckInOut() {
        // Asked for at punch time; denial leads to the app's settings page instead of a punch.
        requestRunPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionListener() {
            @Override
            public void onGranted() {
                // With GPS off no location is requested; confirming opens the location source
                // settings.
                if (!RxNetUtils.isGpsEnabled(CheckInOutActivity.this)) {
                    DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), getString(R.string.general_setting),
                            getString(R.string.message_gps), new IDialogResultListener<Integer>() {
                                @Override
                                public void onDataResult(Integer result) {
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                            ApplicationConstants.GPS_REQUEST_CODE);
                                }
                            });
                    return;
                }
                // The progress dialog stays up until mListener gives up or the punch is answered.
                showProgressDialog();
                // No scan span is set, so one start yields one report and one punch.
                mLocClient.start();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                showPositionSettings();
            }
        });
    }

    private void showPositionSettings() {
        DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), getString(R.string.general_setting),
                getString(R.string.message_position), new IDialogResultListener<Integer>() {
                    @Override
                    public void onDataResult(Integer result) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's name opens this app's own details page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
    }

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stopped first so that a later report cannot send a second punch for the same tap.
            mLocClient.stop();
            // Without a fix the coordinates are Double.MIN_VALUE, so nothing is sent.
            if (bdLocation.getLatitude() == Double.MIN_VALUE) {
                // Nothing is sent on this path, so the progress dialog has to be closed here.
                dismissProgressDialog();
                showPositionSettings();
                return;
            }
            // Longitude comes before latitude in this call.
            WebServiceClient.geoCheckInOutPost(CheckInOutActivity.this, handler, bdLocation.getAddrStr(),
                    String.valueOf(bdLocation.getLongitude()), String.valueOf(bdLocation.getLatitude()),
                    bdLocation.getAddrStr(), bdLocation.getRadius());
        }
    };

    /**
     * Shows the current one-time code of the user's secret as a QR code. It is checked once a
     * second, so a new step or a renewed secret is drawn while the dialog is open.
     */
    private void showMyCode() {
        // Inflated without a parent since the AlertDialog supplies its own container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_my_code, null);
        codeImage = (ImageView) view.findViewById(R.id.codeImage);
        view.findViewById(R.id.btn_renew_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the activity; codeTick reads the secret from the stored User on
                // every tick, which is where a renewed secret would show.
                WebServiceClient.updateBase32SecretPost(CheckInOutActivity.this);
            }
        });
        // Cleared so the first tick always draws into the new dialog's image view, even when the
        // code equals the one shown in an earlier dialog.
        shownCode = null;
        codeDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.checkin_my_code)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Without this removal codeTick would keep posting itself after the dialog
                        // has closed.
                        codeHandler.removeCallbacks(codeTick);
                    }
                })
                .show();
        // The first run draws at once and then schedules each next run itself.
        codeTick.run();
    }

    private final Runnable codeTick = new Runnable() {
        @Override
        public void run() {
            // The User is read again on every tick rather than held, so a renewed secret is picked
            // up within a second.
            Realm realm = Realm.getDefaultInstance();
            String secret = realm.where(User.class).findFirst().getBase32Secret();
            realm.close();
            // The code depends on the secret and the current time in milliseconds; most ticks give
            // the same code and draw nothing.
            String code = Totp.code(secret, System.currentTimeMillis());
            if (!code.equals(shownCode)) {
                shownCode = code;
                // 240 dp turned into pixels and used for both width and height, so the QR image is
                // square.
                int size = DensityUtil.dp2px(CheckInOutActivity.this, 240);
                codeImage.setImageBitmap(EncodingHandler.createQRCode(code, size, size, null));
            }
            // Posted 1000 ms after this run finishes, so a changed code is drawn about a second
            // after it changes at the latest.
            codeHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A Wi-Fi punch (0, obj "CheckInOut") or the list.
     */
    @Override
    protected void onSuccessFromRequest() {
        // The list's answer finds punching false, since loadList cleared it before fetching.
        if (punching) {
            punched();
        } else {
            createRecyclerView();
        }
    }

    /**
     * A location punch (4, obj "CheckInOut").
     */
    @Override
    protected void onAdditionalFromRequest() {
        punched();
    }

    /**
     * The "CheckInOut" answers leave the progress dialog open, so it is closed here.
     */
    private void punched() {
        // The following loadList shows a new progress dialog while the list is fetched again.
        dismissProgressDialog();
        showToast(R.string.punch_success);
        loadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent event) {
        // Any other event type is ignored here.
        if ("scanUpdateCheckInOut".equals(event.type)) {
            loadList();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered so the client no longer calls into this activity after it is gone.
        mLocClient.unRegisterLocationListener(mListener);
        EventBusUtils.unregister(this);
        // Dismissing fires the dismiss listener, which removes codeTick so no tick runs after
        // destruction.
        if (codeDialog != null) {
            codeDialog.dismiss();
        }
        super.onDestroy();
    }
}
