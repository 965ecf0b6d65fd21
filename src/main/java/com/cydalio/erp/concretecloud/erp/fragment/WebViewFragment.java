/*
 * Shows a web page whose title, URL and extra HTTP headers come from the fragment arguments, with
 * loading handled by BaseWebViewFragment through the getPageUrl and getAdditionalHttpHeaders
 * overrides. The top bar and its back area appear only when a title is given. Back first goes back
 * through the web history, then removes the fragment and restores the host's bottom tab bar.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.Serializable;
import java.util.HashMap;

public class WebViewFragment extends BaseWebViewFragment {
    private static final String TAG = "WebViewFragment";
    public static final String BUNDLE_EXTRA_KEY_PAGE_TITLE = "PageTitle";
    public static final String BUNDLE_EXTRA_KEY_PAGE_URL = "PageUrl";
    public static final String BUNDLE_EXTRA_KEY_ADDITIONAL_HTTP_HEADERS = "AdditionalHttpHeaders";

    public WebViewFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        // The top bar stays hidden unless a non-empty title is passed; the null checks allow
        // layouts without these views.
        String pageTile = this.getPageTile();
        if (!TextUtils.isEmpty(pageTile)) {
            if(mRlTopBar != null) mRlTopBar.setVisibility(View.VISIBLE);
            if (mTvPageTitle != null)
                mTvPageTitle.setText(pageTile);
            if (mFlBackClickArea != null)
                mFlBackClickArea.setOnClickListener(this);
        }
    }

    /**
     * Returns null when there are no arguments or no title key.
     */
    private String getPageTile() {
        String pageTitle = null;
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            pageTitle = arguments.getString(BUNDLE_EXTRA_KEY_PAGE_TITLE);
        }
        return pageTitle;
    }

    @Override
    protected String getPageUrl() {
        // Starts as "" when there are no arguments, but getString returns null if the URL key is
        // missing.
        String pageUrl = "";
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            pageUrl = arguments.getString(BUNDLE_EXTRA_KEY_PAGE_URL);
        }
        return pageUrl;
    }

    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        // Returns null unless the arguments hold a HashMap under the headers key; its entries are
        // not type-checked.
        HashMap<String, String> additionalHttpHeaders = null;
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.isEmpty()) {
            Serializable serializable = arguments.getSerializable(BUNDLE_EXTRA_KEY_ADDITIONAL_HTTP_HEADERS);
            if (serializable != null && serializable instanceof HashMap) {
                additionalHttpHeaders = (HashMap<String, String>) serializable;
            }
        }
        return additionalHttpHeaders;
    }


    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        switch (id) {
            case R.id.fl_back_click_area:
                this.onBackPressed();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG, "onBackKeyPressed: ");
        // Goes back in the web history only while the current URL differs from the start URL, so
        // reaching the first page closes the fragment instead.
        if (mWebView.canGoBack() && !TextUtils.equals(mCurrentUrl, getPageUrl())) {
            mWebView.goBack();
        } else {
            activity.removeFragment(this);
            ((MainActivity)activity).showBottomTabBar();
        }
        return true;
    }

}
