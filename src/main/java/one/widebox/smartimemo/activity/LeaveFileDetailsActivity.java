/*
 * Shows an attached leave file full screen, choosing the view by the "type" extra. "jpg" loads the
 * "path" extra into an ImageView with Glide, "doc" opens it in a WebView through an online Office
 * document viewer, and any other type shows nothing. The WebView is kept in a field so that
 * onDestroy can tear it down.
 */
package one.widebox.smartimemo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;

public class LeaveFileDetailsActivity extends ProtectedActivity {

    private WebView webView;
    private ImageView photoImageView;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_file_web);
        AppManager.getAppManager().addActivity(LeaveFileDetailsActivity.this);
        initToolbar();

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        type = intent.getStringExtra("type");
        if ("jpg".equals(type)) {
            initPhoto(path);
        } else if ("doc".equals(type)) {
            initWebView(path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is emptied and its history cleared, then it is detached from its parent
            // before destroy is called. Nulling the field afterwards means a later call skips this
            // block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        // The title is left empty because the content fills the screen.
        initToolbar("", true);
    }

    private void initPhoto(String originalPath) {
        showProgressDialog();
        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        photoImageView.setVisibility(View.VISIBLE);
        // DiskCacheStrategy.ALL keeps both the downloaded source and the fitted result on disk, so
        // opening the same path again can be served from the cache.
        Glide.with(LeaveFileDetailsActivity.this)
                .load(originalPath)
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        dismissProgressDialog();
                        // Returning false lets Glide continue its own failure handling for the
                        // target once the dialog is closed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        dismissProgressDialog();
                        // Returning true tells Glide the listener has already set the image, so
                        // the drawable is applied here and not by the target.
                        photoImageView.setImageDrawable(resource.getCurrent());
                        return true;
                    }
                })
                .into(photoImageView);
    }

    private void initWebView(String originalPath) {
        try {
            webView = (WebView) findViewById(R.id.webView);
            webView.setVisibility(View.VISIBLE);

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            // Cached copies are used even when they are stale, and the network is used only when
            // nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓冲的模式
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);//支持缩放
            webSettings.setBuiltInZoomControls(true);//设置启用内置的缩放控件
            webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setHorizontalScrollBarEnabled(false);//去掉 Scrollbar
            webView.setVerticalScrollBarEnabled(false);

            // A NullPointerException anywhere in setup, such as the layout having no webView, ends
            // with the app_401 toast instead of a crash.
            viewOrRefresh(originalPath);
        } catch (NullPointerException e) {
            showToast(R.string.app_401);
        }
    }

//    刷新加载内容
    private void viewOrRefresh(String originalPath) {
        // The file URL is percent-encoded, so its own query stays part of the src value.
        webView.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="+Uri.encode(originalPath));
        // The client is attached after loadUrl. Overriding shouldOverrideUrlLoading keeps every
        // link the viewer follows inside this WebView instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    @Override
    protected void onSuccessFromRequest() {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }
}
