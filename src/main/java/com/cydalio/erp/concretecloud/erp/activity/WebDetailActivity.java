/*
 * Opened through actionStart with a URL and a title as intent extras. initView applies the title
 * and sets up the com.tencent.smtt WebView with JavaScript and DOM storage enabled, and initData
 * then loads the URL.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.content.Context;
import android.content.Intent;

import com.cydalio.erp.concretecloud.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows one web page with its title, such as the privacy policy or the user agreement, before or
 * after login; back goes through the page's history first.
 */
public class WebDetailActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    public static void actionStart(Context context, String url, String title) {
        // These extra keys are the ones read back in initView and initData.
        Intent intent = new Intent(context, WebDetailActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_web_detail;
    }

    @Override
    protected boolean isStatusBarDarkFontEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // getString here is BaseActivity's intent-extra reader, not the resource lookup, and a
        // missing title gives null.
        setTitle(getString(EXTRA_TITLE));
        mWebView = findViewById(R.id.wv_web_detail);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // Runs after initView, so mWebView has already been found and configured.
        mWebView.loadUrl(getString(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
