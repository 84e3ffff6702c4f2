/*
 * Shows the company's authentication page in a WebView and receives the signed-in user from it
 * through a JavaScript bridge. viewOrRefresh builds the page address from the stored company's
 * template and records it in authenUrl. The WebViewClient records each page that starts loading in
 * currentPageUrl. postData accepts data only while that current page has the same host and port as
 * authenUrl. Accepted data becomes a user saved to Realm in an async transaction; on success, the
 * token details go into the "tokenInfo" preferences, then MainActivity opens and this screen
 * finishes.
 */
package one.widebox.smartimemo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.realm.Realm;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.components.MyJavascriptInterface;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.dtos.UserDto;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.internal.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends ProtectedActivity {

    private WebView webView;
    /**
     * Read from the launching intent. It is substituted into the page address, written to
     * preferences, passed to MainActivity and parsed as a long for the user record.
     */
    private String companyId;
    /**
     * Both fields are volatile because the bridge's postData runs on a WebView background thread,
     * not on the UI thread that writes them.
     */
    private volatile String authenUrl;
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        companyId = getIntent().getStringExtra("companyId");
        initWebView();
    }

    @Override
    protected void onAdditionalFromRequest() {
    }

    @Override
    protected void onSuccessFromRequest() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) { // 销毁WebView
            // Blank content is loaded and history cleared before the view is detached and
            // destroyed, so the old page is unloaded first.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        // The refresh icon reloads the authentication page, but only when a network is available.
        initToolbar(null, true, R.drawable.blue_back,R.drawable.web_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetWork = RxNetUtils.isAvailable(WebLoginActivity.this);
                if (isNetWork == false) {
                    showToast(R.string.general_network_errors);
                    return;
                }
                viewOrRefresh();
            }
        });
    }

    private void initWebView() {
        try {
            webView = (WebView) findViewById(R.id.webView);
            // JavaScript has to be on for the page to call the bridge registered next under the
            // name "android".
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new MyJavascriptInterface() {
                @Override
                @JavascriptInterface
                public void postData(String data) {
                    // Data posted from any page whose host and port differ from the authentication
                    // page is ignored.
                    if (!isAuthenticationPage(currentPageUrl)) {
                        return;
                    }
                    Realm realm = null;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The payload must be a JSON object whose "data" member is itself a JSON
                        // string holding the user fields.
                        final UserDto dto = JsonHelper.fromJson(jsonObject.getString("data"), UserDto.class);
                        final String token = dto.getToken();
                        realm = Realm.getDefaultInstance();
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Only one user row is kept: the first existing one is updated, or
                                // userSet builds a new one.
                                User user = realm.where(User.class).findFirst();
                                realm.copyToRealmOrUpdate(userSet(user, dto));
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                SharedPreferences sp =
                                        getSharedPreferences("tokenInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                // The success callback opens its own Realm instance to reread the
                                // saved user and closes it in the finally block.
                                Realm realm = Realm.getDefaultInstance();
                                try {
                                    User user = realm.where(User.class).findFirst();
                                    editor.putString("token", token);
                                    // The validity time is taken from the user just stored, not
                                    // from the DTO, and formatted with StringHelper.
                                    editor.putString("tokenValidTime",
                                            StringHelper.format(user.getTokenValidTime()));
                                    editor.putString("companyId", String.valueOf(companyId));
                                    editor.apply();

                                } finally {
                                    if (realm != null) {
                                        realm.close();
                                    }
                                }
                                Intent intent = new Intent(WebLoginActivity.this, MainActivity.class);
                                intent.putExtra("companyId",companyId);
                                startActivity(intent);
                                AppManager.getAppManager().finishActivity();
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                // The user was not saved, so the page stays and says so.
                                showToast(R.string.app_401);
                            }
                        });

                    } catch (JSONException e) {
                        // Malformed JSON is only logged; no user is saved and the page stays open.
                        e.printStackTrace();
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                }

            }, "android");
            // The software layer type renders the page without hardware acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                viewOrRefresh();
        }catch(NullPointerException e){
            showToast(R.string.app_401);

        }

    }


    //加载或刷新认证页面
    private void viewOrRefresh() {
        // The template is read from the first Company row, and the Realm is closed before the
        // string work because only the String is used afterwards.
        Realm realm = Realm.getDefaultInstance();
        Company company = realm.where(Company.class).findFirst();
        String url = company.getAuthenUrl();
        realm.close();
        // Placeholders are replaced literally; for example, "d=DEVICE_ID&t=TYPE&c=COMPANY_ID"
        // becomes "d=<device id>&t=Android&c=<companyId>".
        url = url.replace("DEVICE_ID", DeviceInfo.getDeviceID(this));
        url = url.replace("TYPE", "Android");
        url = url.replace("COMPANY_ID", companyId);
        authenUrl = url;
        webView.loadUrl(url);
        // A new client is set on every load or refresh; its onPageStarted keeps currentPageUrl up
        // to date for the bridge guard.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    private boolean isAuthenticationPage(String pageUrl) {
        if (pageUrl == null || authenUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri authen = Uri.parse(authenUrl);
        String host = page.getHost();
        // Only the host (ignoring case) and the port are compared, and scheme and path are
        // ignored. Uri.getPort returns -1 when no port is written, so "host" and "host:443" do not
        // match.
        return host != null && host.equalsIgnoreCase(authen.getHost())
                && page.getPort() == authen.getPort();
    }

    private User userSet(User user, UserDto dto) {
        // A new user takes its staff id from the DTO; an existing user keeps its staff id.
        if (user == null) {
            user = new User();
            user.setStaffId(dto.getStaffId());
        }
        // Long.valueOf throws NumberFormatException if companyId is not numeric.
        user.setCompanyId(Long.valueOf(this.companyId));
        String staffNo = dto.getStaffNo();
        // A null staff number leaves the stored one unchanged, while the fields below are always
        // overwritten, nulls included.
        if (staffNo != null) {
            user.setStaffNo(staffNo);
        }
        user.setName(dto.getName());
        user.setEnable(dto.getEnable());
        user.setBase32Secret(dto.getBase32Secret());
        user.setManager(dto.getManager());
        user.setDeviceId(dto.getDeviceId());
        user.setBirthdate(dto.getBirthdate());
        user.setTokenValidTime(dto.getTokenValidTime());
        user.setApprovalLeave(dto.getApprovalLeave());
        return user;
    }

}
