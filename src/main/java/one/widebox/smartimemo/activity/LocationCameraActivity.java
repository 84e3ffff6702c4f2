/*
 * Takes a photo and a location fix and submits both as a check-in/out. onCreate builds the views
 * and a location client that scans every second; the listener takes the first usable fix, stops
 * the client and stores the coordinates and address through logMsg. Tapping the image checks
 * permissions and starts the camera into a cache file. onActivityResult hands that file to
 * selectResult, which rotates and recompresses it in place and keeps its Base64 text in
 * encodeToString. The toolbar's submit action checks network, address, coordinates and photo in
 * that order before posting, and a successful reply posts a "scanUpdateCheckInOut" event and
 * finishes the screen.
 */
package one.widebox.smartimemo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.DialogFragmentHelper;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.EventFactory;
import one.widebox.smartimemo.components.FileUtils;
import one.widebox.smartimemo.components.IDialogResultListener;
import one.widebox.smartimemo.components.MyApplication;
import one.widebox.smartimemo.components.MyDialogResultListener;
import one.widebox.smartimemo.components.PermissionsLogUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.components.UriUtils;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.imageselector.ImageHelper;
import one.widebox.smartimemo.internal.ApplicationConstants;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationCameraActivity extends ProtectedActivity implements View.OnClickListener {

    // 拍照
    private static final int REQUEST_CODE_CAMERA = 1112;

    /**
     * Path of the recompressed photo; set by selectResult and cleared together with encodeToString
     * by the delete button.
     */
    private String imgPath;
    /**
     * Base64 text of the photo at imgPath; submit refuses to post while it is blank, so it must be
     * reset whenever the photo goes away.
     */
    private String encodeToString;    //编码
    private ImageView imageDelete, binary;
    /**
     * File URI read by the runnable that selectResult posts to the preview view.
     */
    private Uri binaryUri; //file:///
    /**
     * Coordinates are kept as the String.valueOf text of the fix's doubles, and those strings are
     * what the submit check compares and what gets posted.
     */
    private String latitudeStr; //纬度
    private String lontitudeStr; //经度字符串
    private LocationClient mLocClient;
    private TextView geoAddress;
    /**
     * Cache-dir file the camera writes into; onActivityResult deletes it on cancel, and
     * selectResult overwrites it in place.
     */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized with the application context before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_location_camera);

        AppManager.getAppManager().addActivity(this);
        // 注冊EventBus
        EventBusUtils.register(this);

        // initView creates mLocClient, so it has to run before start(); start begins the scans
        // whose first fix reaches mListener.
        initView();
        initToolbar();
        mLocClient.start();
        // Starts with no photo, so submit demands one taken in this screen.
        encodeToString = null;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        String supportTitle = getString(R.string.camera_check_label);
        String supportCheckLabel = getString(R.string.submit_label);
        initToolbar(supportTitle, true, supportCheckLabel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked first, so no other prompt appears while offline.
                if (!RxNetUtils.isAvailable(LocationCameraActivity.this)) {
                    showToast(R.string.general_network_errors);
                    return;
                }
                String geoAddressStr = StringHelper.trim(geoAddress.getText().toString());
                // An empty address means no fix has arrived yet; isGPSOrLocation then prompts for
                // whichever of permission or GPS is missing, and nothing is sent.
                if (StringHelper.isBlank(geoAddressStr)) {
                    /* 提示需要开启GPS */
                    isGPSOrLocation();
                    return;
                }

                // "4.9E-324" is the text String.valueOf gives for Double.MIN_VALUE; either
                // coordinate equal to it is taken as no real position, and the dialog offers this
                // app's details settings.
                if ("4.9E-324".equals(lontitudeStr) || "4.9E-324".equals(latitudeStr)) {
                    DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), getString(R.string.general_setting),
                            getString(R.string.message_position), new IDialogResultListener<Integer>() {
                                @Override
                                public void onDataResult(Integer dataResult) {
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            });
                    return;
                }

                /* 验证图片是否正确 */
                showProgressDialog();
                // The progress dialog is already up here, so this path dismisses it before
                // returning.
                if (StringHelper.isBlank(encodeToString)) {
                    showToast(R.string.checkInOut_not_photo);
                    dismissProgressDialog();
                    return;
                }
                // Posts coordinates, address and Base64 photo; the reply goes to the inherited
                // handler.
                WebServiceClient.cameraCheckInOutPost(latitudeStr, lontitudeStr, geoAddressStr, encodeToString, handler);
            }
        });
        setTextColor(getResources().getColor(R.color.save_change));
    }

    /**
     * 对图片进行Base64编码
     *
     * @return
     */
    private String imageEncode() {
        // Requires a non-null imgPath; selectResult checks that before calling. The path goes
        // through a file URI and uriToFile to get the File to read.
        File file = uriToFile(Uri.fromFile(new File(imgPath)));
        String encodeToString = null;
        // The stream is closed by try-with-resources; on an IOException the method returns null,
        // which submit later reports as no photo.
        try (FileInputStream inputFile = new FileInputStream(file)) {
            encodeToString = Base64.encodeToString(readBinary(inputFile), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodeToString;
    }

    /**
     * 二进制数据读取Helper
     *
     * @param in
     * @return
     */
    private byte[] readBinary(FileInputStream in) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks while the stream reports bytes available; a 2500-byte file is
            // read as 1024, 1024 and 452.
            while (in.available() > 0) {
                int len = in.read(buffer);
                if (len > 0) baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (Throwable t) {
            // Any read failure comes back unchecked. An IOException from opening or closing the
            // stream is handled separately in imageEncode, which then returns null.
            throw new RuntimeException(t);
        }
    }

    /**
     * 从Uri中获取文件
     *
     * @param uri
     * @return
     */
    private File uriToFile(Uri uri) {
        String path;
        // Asks the content resolver for the image DATA column of the URI; with no cursor the URI's
        // own path is used, otherwise the first row's value.
        Cursor cur = managedQuery(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cur == null) {
            path = uri.getPath();
        } else {
            int dataIdx = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cur.moveToFirst();
            path = cur.getString(dataIdx);
        }
        return new File(path);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible while offline, any progress dialog is closed and a
        // network warning shown.
        if (!RxNetUtils.isAvailable(LocationCameraActivity.this)) {
            dismissProgressDialog();
            showToast(R.string.general_network_errors);
        }
    }

    private void initView() {
        // Empty strings, not null, so the submit check starts from no position.
        latitudeStr = "";
        lontitudeStr = "";
        geoAddress = (TextView) findViewById(R.id.geoAddress);
        binary = (ImageView) findViewById(R.id.binary);
        binary.setImageResource(R.drawable.dft_background);

        imageDelete = (ImageView) findViewById(R.id.imageDelete);
        imageDelete.setOnClickListener(this);
        ImageView refresh = (ImageView) findViewById(R.id.image_refresh);
        binary.setOnClickListener(this);
        refresh.setOnClickListener(this);

        //定位
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(mListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // "bd09ll" selects the coordinate type of the fix, the address is requested because
        // geoAddress shows it, and 1000 ms is the scan interval until the listener stops the
        // client.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageDelete:
                // Deleting resets the preview and clears both imgPath and encodeToString, so
                // submit refuses until a new photo is taken.
                binary.setImageResource(R.drawable.dft_background);
                imageDelete.setVisibility(View.INVISIBLE);
                imgPath = null;
                encodeToString = null;
                break;
            case R.id.binary:
                takePhoto();
                break;
            case R.id.image_refresh:
                // Clearing the address makes submit treat the position as missing until the new
                // fix arrives; start() is needed because the listener stops the client after each
                // fix.
                geoAddress.setText("");
                mLocClient.start();
                break;
            default:
                break;
        }
    }

    /**
     * 相机
     */
    private void takePhoto() {
        // All three permissions must be granted; the loop stops at the first one that is not, and
        // then they are requested together with code 1.
        String[] permissionsA = new String[]{Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean isAuth = true;
        for (String permission : permissionsA) {
            isAuth = (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
            if (!isAuth) {
                break;
            }
        }
        if (!isAuth) {
            ActivityCompat.requestPermissions(this, permissionsA, 1);
        } else {
            // With all granted, the camera opens if the rationale flag or PermissionsLogUtils
            // reports storage read as applied; otherwise a dialog offers this app's details
            // settings.
            isAuth = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (isAuth) {
                launcherToCameraActivity();
            } else {
                isAuth = PermissionsLogUtils.isAppliedPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (isAuth) {
                    launcherToCameraActivity();
                } else {
                    DialogFragmentHelper.showConfirmDialog(getSupportFragmentManager(), getString(R.string.general_setting),
                            getString(R.string.permissions_storage), new MyDialogResultListener<Integer>() {
                        @Override
                        public void onDataResult(Integer dataResult) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    private void launcherToCameraActivity() {
        // A new jpg name in the external cache dir; the file is kept in mCameraFile because
        // onActivityResult gets no path back from the camera.
        mCameraFile = FileUtils.newFileOnExternalCacheDir(this, FileUtils.newFileName("jpg"));
        Intent intent_front = new Intent("android.media.action.IMAGE_CAPTURE");
        // A file URI before API 24, else the app's FileProvider URI (MediaStore refuses a set
        // _data path from API 30).
        Uri uri = UriUtils.FileToUri(this, mCameraFile);
        intent_front.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent_front.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent_front, REQUEST_CODE_CAMERA);
    }

    /**
     * If any value is null, nothing is stored and the user is prompted for permission or GPS;
     * otherwise both coordinates are stored and the address text is set through View.post, which
     * runs it on the UI thread.
     */
    public void logMsg(String latitude, String lontitude, final String address) {
        if (latitude == null || lontitude == null || address == null) {
            isGPSOrLocation();
            return;
        }
        latitudeStr = latitude;
        lontitudeStr = lontitude;
        geoAddress.post(new Runnable() {
            @Override
            public void run() {
                geoAddress.setText(address);
            }
        });
        // Closes a progress dialog left open from submit or onStart once a fix arrives.
        dismissProgressDialog();
    }

    /**
     * gps 和 locate 定位是否开启
     *
     * @return
     */
    private boolean isGPSOrLocation() {
        // Returns true only when coarse location is recorded as applied and GPS is on; if GPS is
        // off, a dialog opens the location settings with GPS_REQUEST_CODE.
        if (PermissionsLogUtils.isAppliedPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!RxNetUtils.isGpsEnabled(this)) {
                DialogFragmentHelper.showConfirmDialog(this.getSupportFragmentManager(), this.getString(R.string.general_setting),
                        this.getString(R.string.message_gps), new IDialogResultListener<Integer>() {
                            @Override
                            public void onDataResult(Integer dataResult) {
                                Intent intentSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intentSetting, ApplicationConstants.GPS_REQUEST_CODE);
                            }
                        });
                return false;
            }
        } else {
            // Without the permission, it is asked for again when the rationale flag is set;
            // otherwise the dialog sends the user to this app's details settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String[] permissionsA = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                permissionVerification(permissionsA);
            } else {
                //重定向
                DialogFragmentHelper.showConfirmDialog(this.getSupportFragmentManager(), this.getString(R.string.general_setting),
                        this.getString(R.string.message_position), new IDialogResultListener<Integer>() {
                            @Override
                            public void onDataResult(Integer dataResult) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        });
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result for any request code deletes mCameraFile when it is set.
        if (resultCode == RESULT_CANCELED) {
            if (mCameraFile != null)
                mCameraFile.delete();
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            // File.length() is 0 both for an empty file and for a missing one, so either case
            // leaves the current photo unchanged.
            if (mCameraFile != null && mCameraFile.length() > 0) {
                selectResult(mCameraFile.getAbsolutePath(), requestCode);
            }
        }
    }

    /**
     * Decodes the full photo at sample size 1, turns it by the degree ImageHelper reads from the
     * file, then writes it back as a JPEG to the same path before showing and encoding it.
     */
    private void selectResult(String picPath, int requestCode) {
        Uri uri = Uri.fromFile(new File(picPath));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 为true的时候不会真正加载图片，而是得到图片的宽高信息。
        String urlstr = uri.getPath();
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        options.inSampleSize = 1;

        options.inJustDecodeBounds = false;
        File file = new File(urlstr);//获取文件

        // 按照片的旋转角度校正
        Bitmap customImg = ImageHelper.rotateBitmap(ImageHelper.readPictureDegree(urlstr), BitmapFactory.decodeFile(urlstr));
        if (file.exists()) {
            file.delete();
        }
        File f = new File(urlstr);
        try (BufferedOutputStream b = new BufferedOutputStream(new FileOutputStream(f))) {
            // Quality 10 on the 0–100 scale keeps the file, and with it the Base64 text sent on
            // submit, small.
            customImg.compress(Bitmap.CompressFormat.JPEG, 10, b);
            b.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The photo is lost, so nothing is shown or kept for it.
            showToast(R.string.photo_failed);
            return;
        }
        imgPath = f.toString();
        binaryUri = Uri.fromFile(new File(imgPath));
        imageDelete.setVisibility(View.VISIBLE);
        binary.post(new Runnable() {
            @Override
            public void run() {
                binary.setImageURI(binaryUri);
            }
        });

        // Reset first so a failed encode leaves null rather than the previous photo's text.
        encodeToString = null;
        if (imgPath != null) {
            encodeToString = imageEncode();
        }
    }


    @Override
    protected void onDestroy() {
        // The listener is unregistered and the client stopped before teardown, so late fixes do
        // not touch views of a destroyed activity and no scan goes on without the screen.
        mLocClient.unRegisterLocationListener(mListener);
        // Existing comment covers the order; stop() is safe to reach here even when the listener
        // already stopped the client.
        mLocClient.stop();
        // 解除訂閱
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress dialog whenever the screen is no longer visible, so it is not left
        // showing behind another screen.
        dismissProgressDialog();
    }

    @Override
    protected void onSuccessFromRequest() {
        // 保存成功 eventbus 刷新checkInOut
        showToast(getString(R.string.punch_success));
        // The event type "scanUpdateCheckInOut" with empty content is broadcast before AppManager
        // finishes the current activity.
        BaseEvent event = EventFactory.getInstance();
        event.type = "scanUpdateCheckInOut";
        event.content = "";
        EventBusUtils.post(event);
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onAdditionalFromRequest() {
        // Uses the application context for the toast's text and display.
        Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getString(R.string.app_8004), Toast.LENGTH_SHORT).show();
    }

    //保存监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(BaseEvent baseEvent) {
    }

    // 定位
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Any fix except a null one or a server error is accepted, and the client is stopped
            // so each start() yields one stored fix.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                double latitude = bdLocation.getLatitude(); //获取纬度信息
                double lontitude = bdLocation.getLongitude(); //获取经度信息
                String address = bdLocation.getAddrStr(); //获取详细地址信息
                if (mLocClient.isStarted()) {
                    mLocClient.stop();
                }
                logMsg(String.valueOf(latitude), String.valueOf(lontitude), address);
            }
        }
    };

}
