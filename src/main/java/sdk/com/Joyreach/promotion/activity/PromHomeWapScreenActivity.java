/*
 * Shows a promoted app's web page, using the URL that the intent's app info carries as its action.
 * The WebView runs with JavaScript and zoom enabled and without saving passwords or form data. A
 * loading view covers the page until progress reaches 100. retry reloads the same URL and also
 * performs the first load, and the back key walks the WebView history before leaving the activity.
 */
package sdk.com.Joyreach.promotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.R;

/**
 * 完成对HomeWapScreen的加载
 */
public class PromHomeWapScreenActivity extends AbstractPromActivity {

    private WebView webView;
    // ・・・・・・Member Variables・・・・・・
    LinearLayout loadingLayout;

    private PromAppInfo appInfo;
    private int appPosition; // 推广列表中的位置，用于统计

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jr_prom_home_wap_screen_activity);

        // App相关数据
        Intent intent = getIntent();
        if (intent != null) {
            appInfo = (PromAppInfo) intent
                    .getSerializableExtra("prom_bundle_app_info");
            appPosition = getIntent().getIntExtra(
                    "com.Joyreach.prom.appinfo_position",
                    1);
        }
        // Both retry and the page URL depend on appInfo, so the activity closes before any view is
        // bound.
        if (appInfo == null) {
            this.finish();
            return;
        }

        // ・・・・・・view相关・・・・・・
        webView = (WebView) findViewById(R.id.jr_wv_wap_screen);
        loadingLayout = (LinearLayout) findViewById(R.id.jr_ll_general_loading);

        // ・・・・・・Web View相关设置・・・・・・
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false); // 密码不保存
        settings.setSaveFormData(false); // 是否保存表单
        settings.setJavaScriptEnabled(true);// 设置JS交互开启
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true); // 是否有缩放倍数符号

        // ・・・・・・事件监听・・・・・・
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Spaces are stripped before checking for about:blank; such URLs are left to the
                // WebView, while every other link is loaded into this same view and returning true
                // stops the default handling.
                if (url.replaceAll(" ", "").contains("about:blank")) {
                    return false;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a complete load hides the loading view; intermediate progress values leave
                // it showing.
                if (newProgress == 100) {
                    // 消除加载动画
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });

        // ・・・・・・加载页面・・・・・・
        retry();
    }

    @Override
    protected final void retry() {
        webView.loadUrl(appInfo.getAction());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when none is left does it fall
        // through to the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
