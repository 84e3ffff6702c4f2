/*
 * Shows one month of a work calendar as a web page in a WebView, with up and next buttons that
 * step the shown month back or forward. onCreate binds the views and starts at today's date.
 * onStart and every button click call initWebView, which builds the page URL from the stored
 * token, the current month and the device language, then loads it. A progress bar and a progress
 * dialog stay up until the WebView reports full progress, and onDestroy tears the WebView down.
 */
package one.widebox.smartimemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.CalendarHelper;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.service.AppService;

/**
 * 工作日历
 */
public class WorkingActivity extends ProtectedActivity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progress;
    /**
     * Month currently shown; the heading text and the calendar URL are both built from it, and the
     * up and next buttons replace it.
     */
    private Date date;
    private TextView dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        AppManager.getAppManager().addActivity(this);
        webView = (WebView) findViewById(R.id.webView);
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        dateText = (TextView) findViewById(R.id.dateText);
        date = CalendarHelper.today();
        findViewById(R.id.up).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity comes to the foreground, so the page is rebuilt and reloaded
        // on every return, not only on first creation.
        showProgressDialog();
        initWebView();
    }

    private void initToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.working_calendar_label), true);
    }


    @Override protected void onSuccessFromRequest() {

    }

    @Override protected void onAdditionalFromRequest() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // When the network check fails, the dialog is dismissed and a toast is shown; the load
        // below is still attempted.
        if (!RxNetUtils.isAvailable(this)) {
            dismissProgressDialog();
            showToast(R.string.general_network_errors);
        }
        try {
            dateText.setText(AppService.formatMonthByLanguage(date));
            // Falls back to the literal string default when no token is saved under tokenInfo, so
            // a URL is still built.
            String token = getSharedPreferences("tokenInfo", Context.MODE_PRIVATE).getString("token", "default");
            String workCalendar = AppService.replaceWorkCalendarUrl(token, date);
            String language = DeviceInfo.getInstance(this).getLanguage();
            // Fills the LANG placeholder in the URL returned by AppService with the device
            // language.
            workCalendar = workCalendar.replace("LANG", language);
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Loading counts as done only at 100: the inline bar is hidden and the dialog
                    // from onStart or onClick is dismissed. Any lower value keeps the bar visible
                    // at that percentage.
                    if (newProgress == 100) {
                        progress.setVisibility(View.GONE);
                        dismissProgressDialog();
                    } else {
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(newProgress);
                    }
                }
            });
            //使用软件渲染
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.loadUrl(workCalendar);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads every link inside this WebView; returning true stops the system from
                    // handing the URL to another app.
                    view.loadUrl(url);
                    return true;
                }

                //内容加载完
                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);

                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in building the URL or setting up the WebView is
            // reported with the app_401 message instead of crashing the activity.
            showToast(R.string.app_401);
        }
    }

    @Override
    public void onClick(View view) {
        // Any other view id leaves the month unchanged, but the page below is still reloaded.
        switch (view.getId()) {
            case R.id.up:
                // Passes -1 to step back one month; next passes 1 to step forward.
                date = CalendarHelper.increaseMonths(date, -1);
                break;
            case R.id.next:
                date = CalendarHelper.increaseMonths(date, 1);
                break;
        }
        showProgressDialog();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanks the page and clears history, then removes the WebView from the view hierarchy
            // before calling destroy, as a WebView must be detached before it is destroyed.
            // Nulling the field makes the null check skip this on any later call.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
