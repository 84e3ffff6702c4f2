/*
 * Lets the user pick a named place on a Baidu map and save its coordinates and address to the web
 * service. onCreate reads any existing place from the intent extras and prefills the name. When a
 * network is present, onStart starts a location client, and its first usable fix centres the
 * marker and fills the coordinate and address fields. A map tap moves the shared currentPt,
 * rewrites the coordinates and reverse-geocodes a new address, while the status listener keeps
 * pinning the camera to that point. The toolbar's save button validates the four fields and posts
 * them.
 */
package one.widebox.smartimemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.webService.WebServiceClient;

public class AddGeoActivity extends ProtectedActivity {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Point the marker and camera are pinned to. It is written by the location fix and by map
     * taps, read by the status-change listener, and stays null until one of those runs.
     */
    private LatLng currentPt;
    private LocationClient mLocClient;
    private EditText geoName;
    private TextView geoLatitude;
    private TextView geoLongitude;
    private TextView geoAddress;
    private String activityName;
    /**
     * Coordinates and address passed in through the intent. When both coordinates are non-blank
     * they override the device fix for the marker, and logMsg shows these strings instead of the
     * fix values whenever they are non-null.
     */
    private String latitudeStr;
    private String lontitudeStr;
    private String addressStr;
    private MyLocationData locData;
    /**
     * Receives fixes from mLocClient. Only the first usable fix is applied, because handling it
     * stops the client, which otherwise reports every 1000 ms as set in onStart.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null fix or a server-error fix is ignored and the client keeps running, so the
            // next fix gets another try.
            if (location == null || location.getLocType() == BDLocation.TypeServerError)
                return;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String addressStr = location.getAddrStr();
            double lat;
            double lon;
            // Example: with extras "22.19" and "113.54" the marker goes to 22.19, 113.54 whatever
            // the device reports, and with no extras it goes to the fix. The extras must parse as
            // doubles.
            if (StringHelper.isNotBlank(latitudeStr) && StringHelper.isNotBlank(lontitudeStr)) {
                lat = Double.valueOf(latitudeStr);
                lon = Double.valueOf(lontitudeStr);
            } else {
                lat = latitude;
                lon = longitude;
            }
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(lat)
                    .longitude(lon).build();
            mBaiduMap.setMyLocationData(locData);
            currentPt = new LatLng(lat, lon);
            //设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 setMyLocationEnabled(boolean)
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
            // Centres the camera on the chosen point at zoom level 18.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentPt, 18);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }
            // The raw fix values are passed on, not lat and lon; logMsg then decides whether the
            // intent strings win for the text fields.
            logMsg(String.valueOf(latitude), String.valueOf(longitude), addressStr);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK has to be initialized before setContentView inflates the MapView in
        // the layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.setting_geo_add);

        AppManager.getAppManager().addActivity(this);

        this.geoName = (EditText) findViewById(R.id.geoName);
        this.geoLatitude = (TextView) findViewById(R.id.geoLatitude);
        this.geoLongitude = (TextView) findViewById(R.id.geoLongitude);
        this.geoAddress = (TextView) findViewById(R.id.geoAddress);
        this.mMapView = (MapView) findViewById(R.id.bmapView);
        this.mBaiduMap = mMapView.getMap();
        Intent intent = getIntent();
        // This local holds the name extra and shadows the field; this.geoName is the text box.
        String geoName = intent.getStringExtra("geoName");
        this.activityName = intent.getStringExtra("activityName");
        this.latitudeStr = intent.getStringExtra("geoLatitude");
        this.lontitudeStr = intent.getStringExtra("geoLontitude");
        this.addressStr = intent.getStringExtra("geoAddress");

        boolean nameIsBlank = StringHelper.isBlank(geoName);
        this.geoName.setText(nameIsBlank ? "" : geoName);
        // A prefilled name gets focus, with the cursor placed after its last character.
        if (!nameIsBlank) {
            this.geoName.requestFocus();
            this.geoName.setSelection(geoName.length());
        }
        initToolbar();
        updateTextColor(this.geoName, nameIsBlank ? "" : geoName, R.color.save_change, R.color.save_current);
        KeyboardUtils.setFocusableAndShowKeyboard(this, this.geoName);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        // Without an activityName extra the title falls back to the generic add string.
        String title = this.activityName == null ? getString(R.string.general_add) : this.activityName;
        String rightTxt = getString(R.string.general_save);
        initToolbar(title, true, rightTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are trimmed and checked in this order: name, latitude, longitude,
                // address, then network. The first failure shows its own toast and nothing is
                // sent.
                String geoname = StringHelper.trim(geoName.getText().toString());
                String latitude = StringHelper.trim(geoLatitude.getText().toString());
                String longitude = StringHelper.trim(geoLongitude.getText().toString());
                String address = StringHelper.trim(geoAddress.getText().toString());
                if (StringHelper.isBlank(geoname)) {
                    dismissDialogAndShowToast(R.string.geo_name_required);
                    return;
                }
                if (StringHelper.isBlank(latitude)) {
                    dismissDialogAndShowToast(R.string.latitude_required);
                    return;
                }
                if (StringHelper.isBlank(longitude)) {
                    dismissDialogAndShowToast(R.string.longitude_required);
                    return;
                }
                if (StringHelper.isBlank(address)) {
                    dismissDialogAndShowToast(R.string.geo_address_required);
                    return;
                }
                if (!RxNetUtils.isAvailable(AddGeoActivity.this)) {
                    dismissDialogAndShowToast(R.string.general_network_errors);
                    return;
                }
                showProgressDialog();
                // The request is handed the handler field, so its outcome comes back through that
                // handler while the spinner stays up.
                WebServiceClient.saveOrUpdateGeoLocationPost(AddGeoActivity.this, handler, geoname, latitude, longitude, address);
            }
        });
    }

    /**
     * Clears any spinner first, such as the one onStart leaves up until a fix arrives, so the
     * message is not left behind it.
     */
    private void dismissDialogAndShowToast(Integer id) {
        dismissProgressDialog();
        showToast(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a network no location client is created and the gestures stay untouched.
        // mLocClient can then remain null, which onStop and onDestroy check for.
        if (!RxNetUtils.isAvailable(this)) {
            dismissProgressDialog();
            showToast(R.string.general_network_errors);
            return;
        }
        showProgressDialog();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Zoom, scroll and overlook gestures are switched off, so a tap is the only way to move
        // the point.
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(false);

        // 不允许拖动地图
        uiSettings.setScrollGesturesEnabled(false);

        uiSettings.setOverlookingGesturesEnabled(false);

        uiSettings.setZoomGesturesEnabled(false);


         // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(mListener); //注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll is Baidu's own latitude/longitude system, so fixes line up with the map without
        // conversion. setIsNeedAddress makes getAddrStr carry an address.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        // Requests a fix every 1000 ms; the listener stops the client after the first usable one.
        option.setScanSpan(1000);

        mLocClient.setLocOption(option);
        mLocClient.start();


        // Listeners are set again on each start, replacing the earlier ones.
        initListener();
    }

    /**
     * Fills the three text fields from a fix, preferring the intent's strings where they are
     * non-null. The update is posted through the view so it runs on the UI thread. If the fix has
     * no address string, the error toast shows instead and the fields keep their text.
     */
    public void logMsg(final String latitude, final String lontitude, final String address) {
        if (latitude != null && lontitude != null && address != null) {
            this.geoLatitude.post(new Runnable() {
                @Override
                public void run() {
                    geoLatitude.setText(latitudeStr == null ? latitude : latitudeStr);
                    geoLongitude.setText(lontitudeStr == null ? lontitude : lontitudeStr);
                    geoAddress.setText(addressStr == null ? address : addressStr);
                }
            });
            // The spinner from onStart is cleared only on this path.
            dismissProgressDialog();
        } else {
            showToast(R.string.app_400);
        }
    }

    private void initListener() {
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        // A tap moves the shared point there, with a fixed accuracy of 40 and direction of 1. It
        // recentres at zoom 18 and writes the new coordinates at once, while the address arrives
        // later from the reverse-geocode callback.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                currentPt = latLng;
                locData = new MyLocationData.Builder()
                        .accuracy(40)
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(1)
                        .latitude(currentPt.latitude)
                        .longitude(currentPt.longitude).build();
                mBaiduMap.setMyLocationData(locData);
                //设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 setMyLocationEnabled(boolean)
                mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentPt, 18);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                // This runs asynchronously, so geoAddress keeps its old text until the answer
                // comes back.
                latlngToAddress(currentPt);
                geoLongitude.setText(String.valueOf(currentPt.longitude));
                geoLatitude.setText(String.valueOf(currentPt.latitude));

            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // Re-pins the marker and camera to currentPt on every status change, so any camera
                // movement snaps back to the chosen point at zoom 18. Until the first fix or tap
                // sets it, there is no point to pin to.
                if (currentPt == null)
                    return;
                locData = new MyLocationData.Builder()
                        .accuracy(40)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(1)
                        .latitude(currentPt.latitude)
                        .longitude(currentPt.longitude).build();
                mBaiduMap.setMyLocationData(locData);
                //设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 setMyLocationEnabled(boolean)
                mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentPt, 18);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });
    }


    /**
     * Reverse-geocodes one point with a fresh GeoCoder. The address lands in geoAddress when the
     * callback fires, and a null result leaves the field unchanged.
     */
    private void latlngToAddress(LatLng latlng) {
        // 创建编码对象
        final GeoCoder geoCoder = GeoCoder.newInstance();
        // 创建编码选项
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        // 设置编码经纬度
        option.location(latlng);
        // 设置结果监听者
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // One search per geocoder, so it is released once the answer is in.
                geoCoder.destroy();
                if (result != null) {
                    geoAddress.setText(result.getAddress());
                }
            }

            // Only reverse searches are started here, so the forward-search callback has nothing
            // to do.
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }
        });
// 开启地址编码
        geoCoder.reverseGeoCode(option);
    }

    @Override
    protected void onDestroy() {
        // the location client is only created once onStart found a network
        if (this.mLocClient != null) {
            this.mLocClient.unRegisterLocationListener(mListener);
        }
        // Turns the location layer off before the MapView is destroyed, then drops the reference
        // to the view.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //再次执行可重新绘制，保证地图view执行正常的生命周期
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the MapView, matching the forwarding in onResume.
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears a spinner that is still showing when the screen leaves view.
        dismissProgressDialog();
        // onStart makes a new client each time, so this one need not scan any longer.
        if (this.mLocClient != null) {
            this.mLocClient.stop();
        }
    }

    @Override
    protected void onSuccessFromRequest() {
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onAdditionalFromRequest() {

    }

}
