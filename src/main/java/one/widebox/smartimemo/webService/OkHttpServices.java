package one.widebox.smartimemo.webService;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import one.widebox.smartimemo.components.MyApplication;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.internal.LoggingInterceptor;

/**
 * Asynchronous HTTP calls. Every request carries the headers X-Token and X-Company-Id (from the
 * "tokenInfo" preferences), X-Device-Id and X-Lang; a header without a value is left out.
 */
public class OkHttpServices {
    /**
     * The charset is fixed as utf-8, so the body's bytes always match what the header declares.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The dispatcher has no practical limit on running calls, to any host.
     */
    private static final OkHttpClient client = createClient();

    private static OkHttpClient createClient() {
        Dispatcher dispatcher = new Dispatcher();
        // Integer.MAX_VALUE lifts OkHttp's default limits of 64 calls and 5 per host, so no call
        // waits in the queue behind others.
        dispatcher.setMaxRequests(Integer.MAX_VALUE);
        dispatcher.setMaxRequestsPerHost(Integer.MAX_VALUE);
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    public OkHttpServices() {
    }

    public void get(String url, Callback callback) {
        client.newCall(newRequest(url).get().build()).enqueue(callback);
    }

    /**
     * Posts the JSON text (which may be empty) as application/json; charset=utf-8.
     */
    public void asynPost(String url, String json, Callback callback) {
        client.newCall(newRequest(url).post(RequestBody.create(JSON, json)).build()).enqueue(callback);
    }

    /**
     * The headers are read for every request, so a new token or language applies to the next call
     * without rebuilding the client.
     */
    private Request.Builder newRequest(String url) {
        Context context = MyApplication.getAppContext();
        SharedPreferences tokenInfo = context.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE);
        Request.Builder builder = new Request.Builder().url(url);
        addHeader(builder, "X-Token", tokenInfo.getString("token", null));
        // companyId must be stored with putString. getString throws ClassCastException when the
        // stored value is a number.
        addHeader(builder, "X-Company-Id", tokenInfo.getString("companyId", null));
        addHeader(builder, "X-Device-Id", DeviceInfo.getDeviceID(context));
        addHeader(builder, "X-Lang", DeviceInfo.getInstance(context).getLanguage());
        return builder;
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        // Skips null and blank values, so until a token is stored no X-Token header is sent at
        // all.
        if (StringHelper.isNotBlank(value)) {
            // header replaces any earlier value of the same name instead of adding a second one.
            builder.header(name, value);
        }
    }
}
