package one.widebox.smartimemo.internal;

public class ApplicationConstants {
    public static final String TAG = "SmartimeMO";
    public static final String TITLE = "Smartime";
    /**
     * The request fills DEVICE_ID and COMPANY_ID by plain text replacement, so those placeholder
     * words must stay spelled exactly as written; API_KEY is left as it stands.
     * The system property "smartimemo.companyInfoUrl" may point the lookup at another server, such
     * as a local server used by the start and the tests.
     */
    public static final String COMPANY_INFO_URL = System.getProperty("smartimemo.companyInfoUrl",
            "https://www.attendance-host.example/api/companyinfo?apikey=API_KEY&deviceid=DEVICE_ID&companyid=COMPANY_ID");
    public static final String LANGUAGE_ZH = "ZH";
    public static final String LANGUAGE_EN = "EN";
    public static final String LANGUAGE_PT = "PT";

    public static final String PACKAGE_PATH_FOR_ACTIVITY = "one.widebox.smartimemo.activity.";

    //http request code
    public static final int REQUEST_SUCCESSFUL=0;
    public static final int HTTP_4002=4002;
    /**
     * This shares the value 400 with an HTTP status, so compare it only where the code passed is
     * meant to be one of these app codes.
     */
    public static final int REQUEST_TIME_OUT=400;

    //Response by business
    public static final int COMPANY_ACTIVE_NO=5006;
    public static final int COMPANY_STAFF_INVALID=5004;
    public static final int TOKEN_INVALID=5003;

    //服务错误
    public static final int SERVICE_ERROR=6001;
    //客户端错误
    //WIFI 地址错误
    public static final int WIFI_ADDRESS_ERROR=8001;
    //Geo 定位错误
    public static final int GEO_LOCATION_ERROR=8002;
    //扫码 地址错误
    public static final int SCAN_LOCATION_ERROR=8003;
    //摄像头 地址错误
    public static final int CAMERA_LOCATION_ERROR=8004;
    //登录异常
    public static final int LOGIN_ERROR=9001;
    //权限禁用
    public static final int DISABLED=9002;
    //权限禁用
    public static final int PERMISSION_DENIED=9003;
    //密码不正确
    public static final int PASS_INCORRECT=9004;

    public static final int APP_7006=7006;
    public static final int APP_7007=7007;
    public static final int APP_7008=7008;
    public static final int APP_7009=7009;
    public static final int APP_7010=7010;

    public static final int REQUEST_401=401;
    public static final int REQUEST_403=403;
    public static final int REQUEST_404=404;

    /**
     * The banner codes 1 to 3 and the code 4 below overlap with each other and with small message
     * codes, so they are only distinct within a single handler.
     */
    public static final int BANNER_NEXT=1;
    public static final int BANNER_PAUSE=2;
    public static final int BANNER_RESUME=3;

    public static final int COMPANY_NO=1000;

    public static final int REJECT_REASON_NOT=7005;

    /**
     * These status words are compared as exact strings, so they must match the case the server
     * sends.
     */
    public static final String SUBMITTED="SUBMITTED";
    public static final String APPROVED="APPROVED";
    public static final String REJECTED="REJECTED";

    //请求码
    public static final int GPS_REQUEST_CODE = 10;
    public static final int CHECK_IN_OUT_REQUEST_CODE = 12;
    public static final int ADDITIONAL=4;
}
