/*
 * Wraps each server endpoint of the attendance and leave app in a static method that builds a JSON
 * body, sends it asynchronously through OkHttpServices, and reports the outcome to the caller's
 * Android Handler as a Message whose what field carries a result code. Nearly every request first
 * reads the first stored Company from Realm. It swaps the literal API_NAME placeholder in that
 * company's URL for the endpoint name, and sometimes LANG and DEVICE_ID as well, then closes the
 * Realm before sending. Reply callbacks read the JSON code field and cache returned data in named
 * SharedPreferences files or in Realm through the service classes. On the token-invalid and
 * staff-invalid codes most of them call deleteUserData to wipe local state. A few calls also
 * notify screens by posting a BaseEvent through EventBusUtils, and toastOnMainThread moves toasts
 * onto the main thread.
 */
package one.widebox.smartimemo.webService;

import static one.widebox.smartimemo.internal.ApplicationConstants.ADDITIONAL;
import static one.widebox.smartimemo.internal.ApplicationConstants.CAMERA_LOCATION_ERROR;
import static one.widebox.smartimemo.internal.ApplicationConstants.COMPANY_ACTIVE_NO;
import static one.widebox.smartimemo.internal.ApplicationConstants.COMPANY_STAFF_INVALID;
import static one.widebox.smartimemo.internal.ApplicationConstants.REJECT_REASON_NOT;
import static one.widebox.smartimemo.internal.ApplicationConstants.REQUEST_SUCCESSFUL;
import static one.widebox.smartimemo.internal.ApplicationConstants.SCAN_LOCATION_ERROR;
import static one.widebox.smartimemo.internal.ApplicationConstants.TOKEN_INVALID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.activity.ChooseCompanyActivity;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.EventBusUtils;
import one.widebox.smartimemo.components.EventFactory;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.MyApplication;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.AttendanceRecordDto;
import one.widebox.smartimemo.dtos.CompanyDto;
import one.widebox.smartimemo.dtos.GeoBeanDto;
import one.widebox.smartimemo.dtos.LeaveOfDepartmentRequestDto;
import one.widebox.smartimemo.dtos.UserDto;
import one.widebox.smartimemo.entity.AttendanceRecord;
import one.widebox.smartimemo.entity.BaseEvent;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.LeaveFile;
import one.widebox.smartimemo.entity.LeaveOfDepartment;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.service.AppService;
import one.widebox.smartimemo.service.AttendanceService;
import one.widebox.smartimemo.service.CompanyService;
import one.widebox.smartimemo.service.LeaveOfDepartmentService;
import one.widebox.smartimemo.service.UserService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and every method is static, so calls share state only through what they write
 * to Realm and SharedPreferences. Results reach callers through the Handler they pass in. Most
 * methods use 400 for a failed connection or an unreadable reply, and otherwise pass the server's
 * own code through as what, so a handler must be ready for arbitrary integers.
 */
public class WebServiceClient {

    /**
     * 拿到服务器LINK的接口,更改
     *
     * @param inputData
     * @param context
     * @param handler
     */
    public static void getCompany(final String inputData, final Context context, final Handler handler) {
        // Fetches company details for the entered input. Unlike the methods below, it does not
        // read a stored Company: AppService.replaceCompanyInfoUrl builds the URL from the input
        // and the context, so this call works before any company has been saved.
        OkHttpServices okHttpServices = new OkHttpServices();
        Callback callback = new Callback() {

            // A connection failure reports 400, while getCompanyComeBack reports ADDITIONAL for
            // the same case, so the two calls' failures can be told apart by code.
            @Override
            public void onFailure(Call call, IOException e) {

                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // Only HTTP 500 is singled out, and it maps to 401. Any other status, such as 404
                // or 503, falls through to JSON parsing, so an error page with an unparsable body
                // ends in the catch as 404.
                if (500 == response.code()) {
                    message.what = 401;
                    handler.sendMessage(message);
                    return;
                }
                // string() reads the whole body in one go and consumes it, so the body cannot be
                // read a second time later in this callback.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt also accepts a numeric string such as "12". A missing or non-numeric
                    // code throws JSONException and is handled by the catch below.
                    int code = jsonObject.getInt("code");
                    if (code == REQUEST_SUCCESSFUL) {
                        CompanyDto companyDto = JsonHelper.fromJson(
                                jsonObject.getString("data"), CompanyDto.class);
                        // The message is set to success first, and an inactive company then
                        // overrides it. As a result, only an active company is passed to
                        // CompanyService.saveOrUpdate; an inactive one is reported but never
                        // stored.
                        message.what = REQUEST_SUCCESSFUL;
                        if (!companyDto.getActive()) {
                            message.what = COMPANY_ACTIVE_NO;
                        } else {
                            CompanyService.saveOrUpdate(companyDto);
                        }
                    } else {
                        // Any other server code goes to the handler unchanged, so the handler sees
                        // the raw server value.
                        message.what = code;
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing code or data field, reports 404 here.
                    // getCompanyComeBack keeps its default of 400 for the same case.
                    message.what = 404;
                    e.printStackTrace();
                }
                // One send at the end covers the success, inactive, passed-through code and
                // parse-failure paths. The HTTP 500 path has already sent its message and returned
                // above.
                handler.sendMessage(message);
            }
        };
        String url = AppService.replaceCompanyInfoUrl(inputData, context);
        okHttpServices.get(url, callback);
    }

    /**
     * 拿到服务器LINK的接口,重试
     *
     * @param inputData
     * @param context
     * @param handler
     */
    public static void getCompanyComeBack(final String inputData, final Context context, final Handler handler) {
        // Sends the same request and parses the reply the same way as getCompany. It reports two
        // cases differently: a connection failure gives ADDITIONAL, and a parse failure gives 400
        // instead of 404.
        OkHttpServices okHttpServices = new OkHttpServices();
        Callback callback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = ADDITIONAL;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = new Message();
                // As in getCompany, only HTTP 500 is singled out and mapped to 401. Every other
                // status is parsed as JSON.
                if (500 == response.code()) {
                    message.what = 401;
                    handler.sendMessage(message);
                    return;
                }
                String result = response.body().string();
                // 400 is set before parsing so that a JSONException, whose catch does not touch
                // what, still reaches the handler as 400.
                message.what = 400;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == REQUEST_SUCCESSFUL) {
                        CompanyDto companyDto = JsonHelper.fromJson(
                                jsonObject.getString("data"), CompanyDto.class);
                        message.what = REQUEST_SUCCESSFUL;
                        if (!companyDto.getActive()) {
                            message.what = COMPANY_ACTIVE_NO;
                        } else {
                            CompanyService.saveOrUpdate(companyDto);
                        }
                    } else {
                        message.what = code;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        };
        String url = AppService.replaceCompanyInfoUrl(inputData, context);
        okHttpServices.get(url, callback);
    }

    /**
     * 登录接口，有返回值
     *
     * @param staffNumber
     * @param password
     */
    public static void clientLoginPost(final String staffNumber, String password, final Context context,
                                       final Handler handler) {

        // Logs in against the stored company. It posts companyId, staffNo and password, and on
        // success stores the token in the tokenInfo preferences and the user in Realm before
        // reporting REQUEST_SUCCESSFUL.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        // copyFromRealm returns a detached copy, so getCompanyId and getUrl can still be read
        // after the Realm is closed just below. A managed object would stop being readable once
        // its Realm closes.
        Company company = mRealm.copyFromRealm(mRealm.where(Company.class).findFirst());
        if (mRealm != null) {
            mRealm.close();
        }
        // For staff number S and password P, the body becomes an object with companyId set to the
        // stored id, staffNo set to S and password set to P.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", company.getCompanyId());
            jsonObject.put("staffNo", staffNumber);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        // String.replace swaps every literal occurrence of API_NAME. For example, a stored URL
        // ending in /API_NAME makes this request go to /login.
        String url = company.getUrl().replace("API_NAME", "login");
        mRealm.close();
        // The request is asynchronous, so this method returns before any reply. The outcome
        // arrives later, on the callback's thread, as a Message sent to the handler.
        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure reports 400, the same value used for an unreadable reply
                // below, so the handler cannot tell these two cases apart.
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No HTTP status check is made in this method, so the body is parsed whatever the
                // status. An error page that is not JSON lands in the catch as 400.
                String result = response.body().string();
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == REQUEST_SUCCESSFUL) {
                        UserDto userDto = JsonHelper.fromJson(jsonObject.getString("data"), UserDto.class);
                        // The token, its validity time formatted by StringHelper, and the company
                        // id are all stored as strings in the tokenInfo file. deleteUserData
                        // clears that whole file later.
                        SharedPreferences tokenInfo = context.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = tokenInfo.edit();
                        editor.putString("token", userDto.getToken());
                        editor.putString("tokenValidTime", StringHelper.format(userDto.getTokenValidTime()));
                        editor.putString("companyId", String.valueOf(userDto.getCompanyId()));
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background. Reads in this process see the new token before the file
                        // is written.
                        editor.apply();
                        // The staff number typed at login is passed to UserService together with
                        // the returned DTO. The user is saved only after the token has been put in
                        // preferences.
                        UserService.saveOrUpdate(staffNumber, userDto);
                        message.what = REQUEST_SUCCESSFUL;
                    } else {
                        // A non-success code is passed through unchanged. Neither the preferences
                        // nor Realm are touched on this path.
                        message.what = code;
                    }
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 登录接口，没有返回值
     *
     * @param staffNumber
     * @param password
     */
    public static void clientLoginPost(final String staffNumber, String password, final Context context) {

        // Sends the same login request as the overload above, for callers without a handler.
        // Success updates tokenInfo and the stored user silently. A failed connection, a
        // non-success code or bad JSON leaves local state as it was, and nothing is reported.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        // As in the overload above, the company is copied out of Realm so its fields stay readable
        // after the close.
        Company company = mRealm.copyFromRealm(mRealm.where(Company.class).findFirst());
        if (mRealm != null) {
            mRealm.close();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", company.getCompanyId());
            jsonObject.put("staffNo", staffNumber);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "login");
        mRealm.close();
        okHttpServices.asynPost(url, params, new Callback() {

            // A connection failure is ignored, so the caller gets no signal at all from this
            // overload.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // The success path repeats the handler overload exactly: the token fields go
                    // to tokenInfo and the user goes to UserService.
                    if (code == REQUEST_SUCCESSFUL) {
                        UserDto userDto = JsonHelper.fromJson(jsonObject.getString("data"), UserDto.class);
                        SharedPreferences tokenInfo = context.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = tokenInfo.edit();
                        editor.putString("token", userDto.getToken());
                        editor.putString("tokenValidTime", StringHelper.format(userDto.getTokenValidTime()));
                        editor.putString("companyId", String.valueOf(userDto.getCompanyId()));
                        editor.apply();
                        UserService.saveOrUpdate(staffNumber, userDto);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 个人信息返回接口
     *
     * @param handler
     */
    public static void findStaffProfilePost(final Handler handler) {

        // Refreshes the signed-in user's profile. It posts an empty body and saves the returned
        // user through UserService.saveOrUpdateOne, which is a different service method from the
        // one used at login.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        // With no stored Company there is no URL to call, so the method returns without sending a
        // request or a handler message. The Realm is closed first so that each getDefaultInstance
        // is matched by a close.
        if (company == null) {
            mRealm.close();
            return;
        }
        // The URL is read while the Realm is still open, because a managed Realm object cannot be
        // used once its Realm is closed. The same order is kept in every method below.
        String url = company.getUrl().replace("API_NAME", "findStaffProfile");
        mRealm.close();
        String params = "";

        okHttpServices.asynPost(url, params, new Callback() {

            // A connection failure sends nothing, so a screen waiting on this handler gets no
            // reply in that case.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == REQUEST_SUCCESSFUL) {
                        UserDto userDto = JsonHelper.fromJson(jsonObject.getString("data"), UserDto.class);
                        UserService.saveOrUpdateOne(userDto);
                        message.what = REQUEST_SUCCESSFUL;
                    } else {
                        // Token-invalid and staff-invalid codes are passed through here without
                        // calling deleteUserData, unlike most of the methods below.
                        message.what = code;
                    }
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    // A parse failure is only logged, and no message reaches the handler.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 退出账号
     *
     * @param context
     * @param handler
     */
    public static void logoutPost(final Context context, final Handler handler) {

        // Logs out on the server. It wipes local data through deleteUserData on success, and also
        // when the server says the session or the staff membership is no longer valid.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }
        String url = company.getUrl().replace("API_NAME", "logout");
        mRealm.close();
        String params = "";

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is consumed even on the path
                // that only reports the status.
                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                // Any HTTP status other than 200 is sent unchanged as what, without parsing. For
                // example, a 503 reaches the handler as 503.
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // Success clears local data and reports ADDITIONAL rather than
                    // REQUEST_SUCCESSFUL, so the logout handler has to check for that value.
                    if (codes == REQUEST_SUCCESSFUL) {
                        deleteUserData(context);
                        message.what = ADDITIONAL;
                        handler.sendMessage(message);
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        if (AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class)) {
                            AppManager.getAppManager().backToMainActivity(ChooseCompanyActivity.class);
                        } else {
                            Intent intent = new Intent(context, ChooseCompanyActivity.class);
                            context.startActivity(intent);
                        }
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        if (AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class)) {
                            AppManager.getAppManager().backToMainActivity(ChooseCompanyActivity.class);
                        } else {
                            Intent intent = new Intent(context, ChooseCompanyActivity.class);
                            context.startActivity(intent);
                        }
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        // Any other server code collapses to 400 here, unlike most methods below,
                        // which pass the code through.
                        message.what = 400;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 改密码
     *
     * @param params
     * @param context
     * @param handler
     */
    public static void changePasswordPost(String params, final Context context, final Handler handler) {
        // Posts the caller-built params string unchanged to changePassword. This method adds no
        // fields of its own, so the caller owns the body's format.
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }
        String url = company.getUrl().replace("API_NAME", "changePassword");
        OkHttpServices okHttpServices = new OkHttpServices();
        mRealm.close();
        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                // A non-200 HTTP status is sent unchanged as what, and the body is not parsed.
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString converts a numeric code to its text, and parseInt turns it back
                    // into an int. This accepts the code either as a JSON number or as a numeric
                    // string.
                    int codes = Integer.parseInt(jsonObject.getString("code"));
                    if (codes == REQUEST_SUCCESSFUL) {
                        // Success echoes the server's own code as what, not a fixed constant.
                        message.what = codes;
                        handler.sendMessage(message);
                    } else if (codes == TOKEN_INVALID) {
                        // Token-invalid and staff-invalid wipe local data, but unlike logoutPost
                        // they leave any navigation to the handler.
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * Shows the message from the main thread. The request callbacks run on OkHttp's worker threads,
     * which are then free at once.
     */
    private static void toastOnMainThread(final Context context, final int messageId, final int duration) {
        // A new Handler bound to the main Looper is created per call. The string is resolved
        // inside the posted lambda, so getString and show both run on the main thread when the
        // post executes.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, context.getString(messageId), duration)
                .show());
    }

    /**
     * 退出账号和被挤下线时清空所有东西
     */
    public static void deleteUserData(Context context) {
        // Clears seven SharedPreferences files and then empties Realm entity types in six separate
        // transactions. In this class it is called from logout and from most replies that carry
        // TOKEN_INVALID or COMPANY_STAFF_INVALID.
        SharedPreferences tokenInfo = context.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor token = tokenInfo.edit();
        // clear followed by apply empties the file in memory at once and writes it in the
        // background, so reads right after this return see the file as empty.
        token.clear();
        token.apply();

        SharedPreferences punchCarData = context.getSharedPreferences("punchCarData", Context.MODE_PRIVATE);
        SharedPreferences.Editor car = punchCarData.edit();
        car.clear();
        car.apply();

        SharedPreferences dailyCheckInOut = context.getSharedPreferences("dailyCheckInOut", Context.MODE_PRIVATE);
        SharedPreferences.Editor dailyCheck = dailyCheckInOut.edit();
        dailyCheck.clear();
        dailyCheck.apply();

        SharedPreferences listLeave = context.getSharedPreferences("listLeave", Context.MODE_PRIVATE);
        SharedPreferences.Editor lbl = listLeave.edit();
        lbl.clear();
        lbl.apply();

        SharedPreferences publicHolidays = context.getSharedPreferences("publicHolidays", Context.MODE_PRIVATE);
        SharedPreferences.Editor ph = publicHolidays.edit();
        ph.clear();
        ph.apply();

        SharedPreferences listGeoLocation = context.getSharedPreferences("listGeoLocation", Context.MODE_PRIVATE);
        SharedPreferences.Editor glc = listGeoLocation.edit();
        glc.clear();
        glc.apply();

        SharedPreferences listWifiPoint = context.getSharedPreferences("listWifiPoint", Context.MODE_PRIVATE);
        SharedPreferences.Editor wpc = listWifiPoint.edit();
        wpc.clear();
        wpc.apply();

        // The Realm instance belongs to whatever thread calls deleteUserData. executeTransaction
        // runs synchronously on that thread, so every table is empty by the time this method
        // returns.
        Realm mRealm = Realm.getDefaultInstance();
        // Each table is cleared in its own transaction. If one transaction throws, the tables
        // cleared before it stay empty and the later ones are not reached.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(User.class).findAll().deleteAllFromRealm();
            }
        });
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // With Company deleted, every request method below that checks for a stored
                // company returns early until a company is saved again, for example through
                // getCompany.
                realm.where(Company.class).findAll().deleteAllFromRealm();
            }
        });
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(AttendanceRecord.class).findAll().deleteAllFromRealm();
            }
        });
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(LeaveOfDepartment.class).findAll().deleteAllFromRealm();
            }
        });
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(LeaveFile.class).findAll().deleteAllFromRealm();
            }
        });
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(LeaveOfDepartment.class).findAll().deleteAllFromRealm();
            }
        });

        // One instance serves all six transactions and is closed once, after the last one.
        mRealm.close();
    }

    /**
     * 上下班打卡记录接口
     *
     * @param date
     * @param context
     * @param handler
     */
    public static void listDailyPunchCardPost(Date date, final Context context, final Handler handler) {

        // Fetches one month of punch-card entries. The whole data object is cached as text in the
        // punchCarData file under a key built from the year and the month.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        // Same early return as the other methods when no company is stored: the Realm is closed
        // and no request or handler message is produced.
        if (company == null) {
            mRealm.close();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        final Integer year = CalendarHelper.getYear(date);
        // One is added to CalendarHelper.getMonth's result, and this adjusted value is used both
        // in the request body and in the cache key below. For example, a getMonth result of 2 is
        // sent and stored as month 3.
        final Integer month = CalendarHelper.getMonth(date) + 1;
        try {
            jsonObject.put("year", year);
            jsonObject.put("month", month);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        String url = company.getUrl().replace("API_NAME", "listDailyPunchCard");
        mRealm.close();
        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                // A non-200 HTTP status is passed through unchanged and the cache is not touched.
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("dailyPunchCardResponseDtos");

                        // An empty list reports success, leaves any entry already cached for that
                        // month in place, and posts a toast to the main thread after the message
                        // has been sent.
                        if (jsonArray.length() <= 0) {
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            toastOnMainThread(context, R.string.no_punch_data, Toast.LENGTH_SHORT);
                            return;
                        }

                        SharedPreferences punchCarData = context.getSharedPreferences("punchCarData",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor car = punchCarData.edit();
                        // The key is the prefix, year and month joined with no padding or
                        // separator. For example, year Y and month 3 give
                        // dailyPunchCardResponseDtosY3, so each month keeps its own entry.
                        car.putString("dailyPunchCardResponseDtos" + String.valueOf(year) + String
                                .valueOf(month), json.toString());
                        car.apply();
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);
                    } else if (codes == TOKEN_INVALID) {
                        // Token-invalid and staff-invalid wipe local data before the handler hears
                        // about them, so the handler runs after Company and User have already been
                        // removed from Realm.
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 上下班月度考勤列表
     *
     * @param date
     * @param context
     * @param handler
     */
    public static void listAttendancePost(Date date, final Context context, final Handler handler) {

        // Fetches one month of attendance records and saves them in Realm through
        // AttendanceService, rather than caching the raw JSON in preferences.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        final Integer year = CalendarHelper.getYear(date);
        // Here month keeps CalendarHelper's value, and one is added only in the request body. The
        // callback never uses month.
        final Integer month = CalendarHelper.getMonth(date);
        try {
            jsonObject.put("year", year);
            jsonObject.put("month", month + 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        String url = company.getUrl().replace("API_NAME", "listAttendance");

        mRealm.close();
        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("attendanceResponseDtos");

                        // An empty list saves nothing, so records already in Realm stay as they
                        // are. It still reports success and shows a toast.
                        if (jsonArray.length() <= 0) {
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            toastOnMainThread(context, R.string.no_attendance_data, Toast.LENGTH_SHORT);
                            return;
                        }

                        // The array is read again as a string and mapped by JsonHelper into DTOs.
                        // The JSONArray above is used only to test the length.
                        AttendanceRecordDto[] attendanceRecordDtos = JsonHelper.fromJson
                                (json.getString("attendanceResponseDtos"), AttendanceRecordDto[].class);

                        // Saving happens on the callback's thread before success is sent, so the
                        // handler sees the records already in Realm.
                        AttendanceService.saveOrUpdate(attendanceRecordDtos);
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 签到 签退记录
     *
     * @param context
     * @param handler
     */
    public static void findDailyCheckInOutPost(final Context context, final Handler handler) {

        // Fetches the current sign-in and sign-out entries. The data object is stored under the
        // fixed key dailyCheckInOut, replacing whatever was there before.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();

        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        // The endpoint takes an empty body, so nothing from the caller is sent here.
        String url = company.getUrl().replace("API_NAME", "findDailyCheckInOut");
        mRealm.close();
        String param = "";
        okHttpServices.asynPost(url, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");
                        // items is fetched before the write. A reply without an items array
                        // therefore throws before anything is stored, and the catch sends 400.
                        JSONArray jsonArray = json.getJSONArray("items");

                        SharedPreferences dailyCheckInOut = context.getSharedPreferences("dailyCheckInOut",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor checkInOut = dailyCheckInOut.edit();

                        // Unlike the list methods above, the data is stored and success is sent
                        // even when items is empty. The empty case only adds a toast afterwards.
                        checkInOut.putString("dailyCheckInOut", json.toString());
                        checkInOut.apply();

                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);

                        if (jsonArray.length() <= 0) {
                            toastOnMainThread(context, R.string.no_check_in_out_data, Toast.LENGTH_SHORT);
                            return;
                        }

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 公共假期接口
     *
     * @param year
     * @param context
     * @param handler
     */
    public static void listHolidayPost(int year, final Context context, final Handler handler) {
        // Fetches the public holidays for one year and caches the data object in publicHolidays
        // under the prefix holidayResponseDtos followed by the year.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();

        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        DeviceInfo info = DeviceInfo.getInstance(context);
        String language = info.getLanguage();
        // Besides API_NAME, the LANG placeholder is replaced with the device language from
        // DeviceInfo. A stored URL without LANG is left unchanged by the second replace.
        String url = company.getUrl().replace("API_NAME", "listHoliday").replace("LANG", language);
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("holidayResponseDtos");
                        // An empty holiday list reports success and shows a toast, and leaves any
                        // cache for that year in place.
                        if (jsonArray.length() <= 0) {
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            toastOnMainThread(context, R.string.no_holiday_data, Toast.LENGTH_SHORT);
                            return;
                        }

                        SharedPreferences publicHolidays = context.getSharedPreferences("publicHolidays",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor lbl = publicHolidays.edit();
                        // For example, year Y gives the key holidayResponseDtosY, so years are
                        // cached side by side in the same file.
                        lbl.putString("holidayResponseDtos" + String.valueOf(year), json.toString());
                        lbl.apply();
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 请假列表  接口
     *
     * @param year
     * @param context
     * @param handler
     */
    public static void listMyLeave(int year, String status, final Context context, final Handler handler) {
        // Fetches the user's leave requests for a year and a status filter. The data object is
        // cached in listLeave under the prefix leaveResponseDtos, the year and the status, joined
        // without separators.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();

        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // year is an int here, so the body always carries a year value.
            jsonObject.put("year", year);

            jsonObject.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "listLeave");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");

                    // The editor is opened before the code is checked, but it is committed only on
                    // the two success paths. The error paths drop it unused.
                    SharedPreferences listLeave = context.getSharedPreferences("listLeave", Context.MODE_PRIVATE);
                    SharedPreferences.Editor lbl = listLeave.edit();

                    if (codes == REQUEST_SUCCESSFUL) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("leaveResponseDtos");

                        if (jsonArray.length() <= 0) {
                            // An empty list clears the whole listLeave file. This drops the cached
                            // lists for every other year and status too, not only this key.
                            lbl.clear();
                            lbl.apply();
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            toastOnMainThread(context, R.string.no_leave_data, Toast.LENGTH_SHORT);
                            return;
                        }

                        // For example, year Y and status S give the key leaveResponseDtosYS. A
                        // null status is appended as the text null.
                        lbl.putString("leaveResponseDtos" + String.valueOf(year) + status, json.toString());
                        lbl.apply();
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 新增wifi保存接口
     *
     * @param context
     * @param handler
     * @param macAddress
     * @param name
     */
    public static void saveOrUpdateWifiPointPost(final Context context, final Handler handler, String macAddress,
                                                 String name) {

        // Registers or renames a Wi-Fi point by MAC address and name. The reply's data is not
        // stored, and only the outcome is reported.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("macAddress", macAddress);
            jsonObject.put("name", name);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "saveOrUpdateWifiPoint");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // The success branch does nothing inside the try. Control leaves the try and
                    // reaches the send at the end, while every other branch returns after sending
                    // its own message.
                    if (codes == REQUEST_SUCCESSFUL) {
                        // 成功直接返回 Message
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                    return;
                }
                // This line is reached only when the code was success, because every other path
                // through the try and the catch returns first.
                message.what = REQUEST_SUCCESSFUL;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * geo保存接口
     *
     * @param context
     * @param handler
     * @param name
     * @param latitude(纬度)
     * @param longitude(经度)
     * @param address
     */
    public static void saveOrUpdateGeoLocationPost(final Context context, final Handler handler, String name, final
    String latitude, String longitude, final String
            address) {

        // Saves a named geo point with its coordinates and address. Latitude and longitude are
        // sent as the strings given, with no parsing or range check done here.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            // Longitude is put before latitude. JSONObject gives no ordering guarantee anyway, so
            // the server has to match fields by name.
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("geoAddress", address);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "saveOrUpdateGeoLocation");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // Same shape as saveOrUpdateWifiPointPost: the empty success branch falls
                    // through to the final send after the try.
                    if (codes == REQUEST_SUCCESSFUL) {
                        // 成功
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                    return;
                }
                // This is reached on success only, which reports 0.
                message.what = REQUEST_SUCCESSFUL;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 删除wifi连接信息接口
     *
     * @param context
     * @param handler
     * @param name
     * @param macAddress
     */
    public static void removeWifiPointPost(final Context context, final Handler handler, String name, String
            macAddress) {

        // Deletes a Wi-Fi point by MAC address and name, then notifies listeners with a
        // removeWifiPoint event in addition to the handler message.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("macAddress", macAddress);
            jsonObject.put("name", name);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "removeWifiPoint");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // The success branch sends its message and, unlike the other branches, does
                    // not return. It is the only path that reaches the event post below.
                    if (codes == REQUEST_SUCCESSFUL) {
                        // On success, 0 is sent (on WiFiManageActivity, 4 is listWifiPointPost's
                        // network failure), and control then falls through to post the event
                        // below.
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                    return;
                }

                // The event is posted after the success message has been queued. Its content is an
                // empty string, so listeners can only rely on the type.
                BaseEvent baseEvent = EventFactory.getInstance();
                baseEvent.type = "removeWifiPoint";
                baseEvent.content = "";
                EventBusUtils.post(baseEvent);
            }
        });
    }

    /**
     * wifi签到 签退接口
     *
     * @param context
     * @param handler
     * @param wifiMacAddress
     */
    public static void wifiCheckInOutPost(final Context context, final Handler handler, String wifiMacAddress) {

        // Checks in or out using the MAC address of the Wi-Fi network. Success is reported as
        // REQUEST_SUCCESSFUL with obj set to CheckInOut.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("wifiMacAddress", wifiMacAddress);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "wifiCheckInOut");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        message.what = REQUEST_SUCCESSFUL;
                        // The obj tag lets one handler tell this check-in reply apart from other
                        // replies with the same what. listWifiPointPost sets the same tag when
                        // isDismiss is true.
                        message.obj = "CheckInOut";
                        handler.sendMessage(message);
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure reports 400, the same value as a connection failure, so the
                    // handler cannot tell them apart.
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Geo签到 签退接口
     *
     * @param context
     * @param handler
     * @param name
     * @param longitude(经度)
     * @param latitude(纬度)
     * @param address
     * @param accuracy
     */
    public static void geoCheckInOutPost(final Context context, final Handler handler, String name, String longitude,
                                         String latitude,
                                         String address, double accuracy) {

        // Checks in or out by location, sending longitude, latitude and address as strings exactly
        // as given.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("geoAddress", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "geoCheckInOut");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        // Success is reported as ADDITIONAL with the CheckInOut tag.
                        // wifiCheckInOutPost uses REQUEST_SUCCESSFUL, so a handler serving both
                        // sees different what values for the two successes.
                        message.what = ADDITIONAL;
                        message.obj = "CheckInOut";
                        handler.sendMessage(message);
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 删除geo接口
     *
     * @param context
     * @param handler
     * @param geo      信息
     */
    public static void removeGeoLocationPost(final Context context, final Handler handler, GeoBeanDto geo) {

        // Deletes a geo point, identifying it by all four fields of the given GeoBeanDto. A null
        // geo throws at the first getter, after the company check has passed.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Each getter's value goes into the body as returned, so the point must match the
            // server's record field for field.
            jsonObject.put("latitude", geo.getGeoLatitude());
            jsonObject.put("longitude", geo.getGeoLontitude());
            jsonObject.put("geoAddress", geo.getGeoAddress());
            jsonObject.put("name", geo.getGeoName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "removeGeoLocation");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // As in saveOrUpdateGeoLocationPost, the empty success branch leaves the try
                    // and falls through to the final send.
                    if (codes == REQUEST_SUCCESSFUL) {
                        // 成功
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                    return;
                }
                // This is reached on success only, which reports 4.
                message.what = ADDITIONAL;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取wifi连接信息并保存，不需要返回值
     *
     * @param context
     */
    public static void listWifiPointPost(final Context context) {

        // Silent variant: it fetches the Wi-Fi points and stores the data object under WifiDto.
        // Failures and non-success codes are ignored, and there is no handler to report to.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        String url = company.getUrl().replace("API_NAME", "listWifiPoint");
        mRealm.close();

        okHttpServices.asynPost(url, "", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");

                        // data is an object here, so length counts its keys. An object with no
                        // keys returns before the cache is touched, so any older WifiDto stays.
                        if (json.length() <= 0) {
                            return;
                        }

                        SharedPreferences listWifiPoint = context.getSharedPreferences("listWifiPoint",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor wpc = listWifiPoint.edit();
                        wpc.putString("WifiDto", json.toString());
                        // SharedPreferences applies an editor's clear before its puts when
                        // committing, whatever order they were called in. The file therefore ends
                        // up holding WifiDto alone.
                        wpc.clear();
                        wpc.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取wifi连接信息并保存
     *
     * @param context
     * @param handler
     * @param isDismiss
     */
    public static void listWifiPointPost(final Context context, final Handler handler, final boolean isDismiss) {

        // Handler variant of the call above. A true isDismiss adds the CheckInOut tag to the
        // success message.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }
        String url = company.getUrl().replace("API_NAME", "listWifiPoint");
        mRealm.close();

        okHttpServices.asynPost(url, "", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                // A connection failure reports ADDITIONAL here rather than 400.
                message.what = ADDITIONAL;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");

                        // An empty data object reports success without the tag and without
                        // writing, so an older WifiDto stays cached. A toast is also shown.
                        if (json.length() <= 0) {
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            toastOnMainThread(context, R.string.no_wifi_data, Toast.LENGTH_SHORT);
                            return;
                        }

                        SharedPreferences listWifiPoint = context.getSharedPreferences("listWifiPoint",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor wpc = listWifiPoint.edit();
                        // Only WifiDto is replaced here, and any other keys in the file are kept,
                        // unlike the silent overload, which clears the file first.
                        wpc.putString("WifiDto", json.toString());
                        wpc.apply();

                        message.what = REQUEST_SUCCESSFUL;
                        if (isDismiss) {
                            message.obj = "CheckInOut";
                        }
                        handler.sendMessage(message);

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * geo连接信息
     *
     * @param context
     * @param handler
     */
    public static void listGeoLocationPost(final Context context, final Handler handler) {

        // Fetches the stored geo points and caches the data object under GeoDto in the
        // listGeoLocation file.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }

        String url = company.getUrl().replace("API_NAME", "listGeoLocation");
        mRealm.close();

        okHttpServices.asynPost(url, "", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");
                        // An empty data object reports success early, writes nothing, and so keeps
                        // any older GeoDto.
                        if (json.length() <= 0) {
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            return;
                        }

                        SharedPreferences listGeoLocation = context.getSharedPreferences("listGeoLocation",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor glc = listGeoLocation.edit();
                        // Only GeoDto is replaced, and other keys in listGeoLocation are kept.
                        glc.putString("GeoDto", json.toString());
                        glc.apply();
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                    return;
                }
                // This line is reached only after a successful save, because every other path
                // returns first.
                message.what = REQUEST_SUCCESSFUL;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * geo连接信息，不需要返回值
     *
     * @param context
     */
    public static void listGeoLocationPost(final Context context) {

        // Silent variant of listGeoLocationPost. Unlike the silent Wi-Fi call, it does not clear
        // the file; it only replaces GeoDto.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        String url = company.getUrl().replace("API_NAME", "listGeoLocation");
        mRealm.close();

        okHttpServices.asynPost(url, "", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");
                        // A data object with no keys returns here and leaves the cache as it was.
                        if (json.length() <= 0) {
                            return;
                        }

                        SharedPreferences listGeoLocation = context.getSharedPreferences("listGeoLocation",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor glc = listGeoLocation.edit();
                        glc.putString("GeoDto", json.toString());
                        glc.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 请假类型列表
     *
     * @param context
     * @param handler
     */
    public static void listLeaveTypePost(final Context context, final Handler handler) {

        // Fetches the leave types and stores only the leaveTypeResponseDtos array, not the whole
        // data object, under LeaveDto in its own preferences file.
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }
        final String url = company.getUrl().replace("API_NAME", "listLeaveType");

        OkHttpServices okHttpServices = new OkHttpServices();
        String param = "";
        mRealm.close();

        okHttpServices.asynPost(url, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No HTTP status check is made, so any body is parsed as JSON and a non-JSON error
                // page ends in the catch as 400.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // A non-zero code usually has no data array, so it is reported before "data"
                    // is read.
                    if (codes != 0) {
                        Message message = new Message();
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                    JSONObject json = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = json.getJSONArray("leaveTypeResponseDtos");
                    SharedPreferences leaveTypeResponseDtos = context.getSharedPreferences("leaveTypeResponseDtos",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor ltr = leaveTypeResponseDtos.edit();
                    // The array is stored as JSON text, so a reader gets a string starting with [
                    // rather than an object.
                    ltr.putString("LeaveDto", jsonArray.toString());
                    ltr.apply();

                    Message message = new Message();
                    // what carries codes, which is 0 on this path because any other value returned
                    // above.
                    message.what = codes;
                    handler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 请假提交接口
     *
     * @param beginDate
     * @param endDate
     * @param beginAmOrPm
     * @param endAmOrPm
     * @param leaveTypeCode
     * @param remark
     * @param binary
     * @param handler
     */
    public static void applyLeavePost(String beginDate, String endDate, String beginAmOrPm, String endAmOrPm, String
            leaveTypeCode, String remark, String binary, final Handler handler) {

        // Submits a leave request. The binary string is sent exactly as passed, with no encoding
        // done here.
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("beginDate", beginDate);
            jsonObject.put("endDate", endDate);
            jsonObject.put("beginAmOrPm", beginAmOrPm);
            jsonObject.put("endAmOrPm", endAmOrPm);
            jsonObject.put("leaveTypeCode", leaveTypeCode);
            jsonObject.put("remark", remark);
            jsonObject.put("binary", binary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "applyLeave");
        mRealm.close();

        OkHttpServices okHttpServices = new OkHttpServices();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                // A non-200 HTTP status is passed through unchanged without parsing.
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // Success is reported as ADDITIONAL. Token-invalid and staff-invalid codes are
                    // passed through here without clearing local data.
                    if (codes == REQUEST_SUCCESSFUL) {
                        message.what = ADDITIONAL;
                    } else {
                        message.what = codes;
                    }
                    handler.sendMessage(message);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * 扫码签到，签退
     *
     * @param codeFromScanpoint
     * @param context
     * @param handler
     */
    public static void scanCheckInOutPost(String codeFromScanpoint, final Context context, final Handler handler) {

        // Checks in or out with a code read from a scan point. The URL also has DEVICE_ID and LANG
        // replaced, in that order, after API_NAME.
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("codeFromScanpoint", codeFromScanpoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        // The device id goes into the URL, not the body. A replace on a URL that has no DEVICE_ID
        // leaves it unchanged.
        final String deviceId = DeviceInfo.getDeviceID(context);
        DeviceInfo info = DeviceInfo.getInstance(context);
        String language = info.getLanguage();
        String url = company.getUrl().replace("API_NAME", "scanCheckInOut")
                .replace("DEVICE_ID", deviceId).replace("LANG", language);

        mRealm.close();

        OkHttpServices okHttpServices = new OkHttpServices();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No HTTP status check is made, so the body is parsed whatever the status.
                String result = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    // Success first posts a scanUpdateCheckInOut event, then leaves the try so the
                    // REQUEST_SUCCESSFUL message at the end is sent.
                    if (codes == REQUEST_SUCCESSFUL) {
                        BaseEvent baseEvent = EventFactory.getInstance();
                        baseEvent.type = "scanUpdateCheckInOut";
                        baseEvent.content = "";
                        EventBusUtils.post(baseEvent);
                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        Message message = new Message();
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        Message message = new Message();
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == SCAN_LOCATION_ERROR) {
                        BaseEvent baseEvent = EventFactory.getInstance();
                        baseEvent.type = "scanError";
                        baseEvent.content = "";
                        EventBusUtils.post(baseEvent);
                        toastOnMainThread(context, R.string.app_8003, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        Message message = new Message();
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 400;
                    handler.sendMessage(message);
                    return;
                }

                // This line is reached only on success, because every other branch and the catch
                // return first.
                Message message = new Message();
                message.what = REQUEST_SUCCESSFUL;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * 换设备动态密钥
     *
     * @param context
     */
    public static void updateBase32SecretPost(final Context context) {

        // Asks the server for a new per-device secret and stores it on the user through
        // UserService.updateBase32Secret. Failures and non-success codes are ignored.
        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }

        final String deviceId = DeviceInfo.getDeviceID(context);
        DeviceInfo info = DeviceInfo.getInstance(context);
        String language = info.getLanguage();
        // The URL gets the same DEVICE_ID and LANG substitutions as scanCheckInOutPost.
        String url = company.getUrl().replace("API_NAME", "updateBase32Secret")
                .replace("DEVICE_ID", deviceId).replace("LANG", language);

        mRealm.close();

        OkHttpServices okHttpServices = new OkHttpServices();
        String params = "";
        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No status check and no handler are involved. A reply that is not JSON is only
                // logged.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        UserDto userDto = JsonHelper.fromJson(jsonObject.getString("data"), UserDto.class);
                        UserService.updateBase32Secret(userDto);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 请假月度汇总接口
     *
     * @param year
     * @param context
     * @param handler
     */
    public static void listLeaveSummary(Integer year, final Context context, final Handler handler) {
        // Fetches a yearly leave summary and caches the data object in the listLeaveSummary file
        // under the prefix leaveSummaryResponseDtos followed by the year.
        OkHttpServices okHttpServices = new OkHttpServices();
        Realm mRealm = Realm.getDefaultInstance();

        Company company = mRealm.where(Company.class).findFirst();
        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // year is an Integer. A null year makes put remove the key, so the body is an empty
            // object and the cache key ends in null.
            jsonObject.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "listLeaveSummary");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("leaveSummaryResponseDtos");
                        // An empty summary reports success with a toast and leaves any cached
                        // summary for that year in place.
                        if (jsonArray.length() <= 0) {
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            toastOnMainThread(context, R.string.no_leave_data, Toast.LENGTH_SHORT);
                            return;
                        }

                        SharedPreferences ph = context.getSharedPreferences("listLeaveSummary", Context.MODE_PRIVATE);
                        SharedPreferences.Editor phc = ph.edit();
                        phc.putString("leaveSummaryResponseDtos" + String.valueOf(year), json.toString());
                        phc.apply();
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 审批列表
     *
     * @param date
     * @param status
     * @param context
     * @param handler
     */
    public static void listLeaveOfDepartmentPost(Date date, String status, final Context context, final Handler
            handler) {

        // Fetches the department's leave requests for a month and status and replaces the
        // LeaveOfDepartment table with them. On success it leaves the final message to
        // LeaveOfDepartmentService.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        final Integer year = CalendarHelper.getYear(date);
        // The month is CalendarHelper's value plus one. The same adjusted value goes into the body
        // and to the service below.
        final Integer month = CalendarHelper.getMonth(date) + 1;
        try {
            jsonObject.put("year", year);
            jsonObject.put("month", month);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();
        String url = company.getUrl().replace("API_NAME", "listLeaveOfDepartment");

        mRealm.close();
        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {

                        JSONObject json = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = json.getJSONArray("leaveOfDepartmentResponseDtos");
                        // An empty list still clears the table, so Realm keeps no requests from an
                        // earlier query, and success is sent from here.
                        if (jsonArray.length() == 0) {
                            deleteLeaveOfDepartment();
                            message.what = REQUEST_SUCCESSFUL;
                            handler.sendMessage(message);
                            return;
                        }

                        // The old rows are removed on the callback's thread before the new array
                        // is mapped and handed to a separate thread for saving.
                        deleteLeaveOfDepartment();

                        LeaveOfDepartmentRequestDto[] leaveOfDepartmentRequestDtos =
                                JsonHelper.fromJson(json.getString("leaveOfDepartmentResponseDtos"),
                                        LeaveOfDepartmentRequestDto[]
                                                .class);
                        // The handler is passed to LeaveOfDepartmentService, which sends its own
                        // result message after saving. It loops a Looper of its own until then, so
                        // it runs on a thread that ends with it.
                        new Thread(() -> LeaveOfDepartmentService.saveOrUpdate(leaveOfDepartmentRequestDtos, year,
                                month, handler)).start();

                    } else if (codes == TOKEN_INVALID) {
                        deleteUserData(context);
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(context);
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }

            }
        });
    }

    /**
     * 删除审批列表
     */
    public static void deleteLeaveOfDepartment() {
        // Empties the LeaveOfDepartment table on the caller's thread. The size check avoids
        // opening a write transaction when there is nothing to delete.
        Realm mRealm = Realm.getDefaultInstance();
        final RealmResults<LeaveOfDepartment> results = mRealm.where(LeaveOfDepartment.class).findAll();
        if (results.size() > 0) {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // results was queried from this same Realm instance, which is why it can be
                    // deleted inside this transaction on the same thread.
                    results.deleteAllFromRealm();
                }
            });
        }
        mRealm.close();
    }

    /**
     * 查询请假
     *
     * @param leaveId
     * @param handler
     */
    public static void findLeavePost(Long leaveId, final Handler handler) {

        // Fetches one leave request by id and hands it, together with the handler, to
        // LeaveOfDepartmentService on a new thread. This method itself sends only failure codes.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("leaveId", leaveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "findLeave");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        LeaveOfDepartmentRequestDto leaveOfDepartmentRequestDto =
                                JsonHelper.fromJson(jsonObject.getString("data"),
                                        LeaveOfDepartmentRequestDto.class);
                        // The DTO is final in effect and is captured by the lambda. The saving
                        // work runs on a new thread, so the callback returns without waiting for
                        // it.
                        new Thread(() -> LeaveOfDepartmentService.saveOrUpdate(leaveOfDepartmentRequestDto, handler))
                                .start();

                    } else {
                        // Every non-success code, including token-invalid, is passed through
                        // without clearing local data.
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 审批请假
     *
     * @param leaveId
     * @param status
     * @param rejectReason
     * @param handler
     */
    public static void approveLeavePost(Long leaveId, String status, String rejectReason, final Handler handler) {

        // Approves or rejects a leave request by id, sending a status and a reason. Success is
        // announced only by a LeaveOfDepartmentDetails event, with no handler message.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("leaveId", leaveId);
            jsonObject.put("status", status);
            jsonObject.put("rejectReason", rejectReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "approveLeave");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        BaseEvent baseEvent = EventFactory.getInstance();
                        baseEvent.type = "LeaveOfDepartmentDetails";
                        baseEvent.content = "";
                        EventBusUtils.post(baseEvent);
                    } else if (REJECT_REASON_NOT == codes) {
                        message.what = REJECT_REASON_NOT;
                        handler.sendMessage(message);
                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 取消请假
     *
     * @param leaveId
     * @param handler
     */
    public static void cancelLeavePost(Long leaveId, final Handler handler) {

        // Cancels a leave request. Success posts an againRequest event and shows a long toast
        // through the application context, and sends nothing to the handler.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("leaveId", leaveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "cancelLeave");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Message message = new Message();
                int code = response.code();
                if (code != 200) {
                    message.what = code;
                    handler.sendMessage(message);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        BaseEvent baseEvent = EventFactory.getInstance();
                        baseEvent.type = "againRequest";
                        baseEvent.content = "";
                        EventBusUtils.post(baseEvent);
                        // MyApplication.getAppContext is used because this method receives no
                        // context of its own.
                        toastOnMainThread(MyApplication.getAppContext(), R.string.leave_cancel_success, Toast.LENGTH_LONG);

                    } else {
                        message.what = codes;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 400;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 拍照打卡接口
     *
     * @param latitude
     * @param longitude
     * @param address
     * @param image
     * @param handler
     */
    public static void cameraCheckInOutPost(String latitude, String longitude, String address, String image,
                                            final Handler handler) {

        // Checks in or out with a photo string and a location. Data wipes use the application
        // context, because no context is passed in.
        OkHttpServices okHttpServices = new OkHttpServices();

        Realm mRealm = Realm.getDefaultInstance();
        Company company = mRealm.where(Company.class).findFirst();

        if (company == null) {
            mRealm.close();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("geoAddress", address);
            jsonObject.put("binary", image);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = jsonObject.toString();

        String url = company.getUrl().replace("API_NAME", "cameraCheckInOut");
        mRealm.close();

        okHttpServices.asynPost(url, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 给出无法连接网络的提示
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // No HTTP status check is made, so the body is parsed whatever the status.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int codes = jsonObject.getInt("code");
                    if (codes == REQUEST_SUCCESSFUL) {
                        Message message = new Message();
                        message.what = REQUEST_SUCCESSFUL;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == TOKEN_INVALID) {
                        // On the token-invalid and staff-invalid paths, local data is wiped
                        // through the application context before the handler is told.
                        deleteUserData(MyApplication.getAppContext());
                        Message message = new Message();
                        message.what = TOKEN_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == COMPANY_STAFF_INVALID) {
                        deleteUserData(MyApplication.getAppContext());
                        Message message = new Message();
                        message.what = COMPANY_STAFF_INVALID;
                        handler.sendMessage(message);
                        return;
                    } else if (codes == CAMERA_LOCATION_ERROR) {
                        Message message = new Message();
                        message.what = ADDITIONAL;
                        handler.sendMessage(message);
                        return;
                    } else {
                        Message message = new Message();
                        message.what = codes;
                        handler.sendMessage(message);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is reached only after a JSONException, and reports it as 400.
                Message message = new Message();
                message.what = 400;
                handler.sendMessage(message);
            }
        });
    }
}
