/*
 * Web-view page that loads a fixed portal address, shows a loading cover on its first page load,
 * and hides the bottom tab for outer users. For each page request it builds extra HTTP headers
 * from the shared user-info holder. Tokens are added only when an access token exists, and
 * identityType is added only when a token payload is also present.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.text.TextUtils;

import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.HashMap;

/**
 * description: 通讯录界面
 *
 */
public class AddressBookFragment extends BaseWebViewFragment {

    private static final String TAG = "AddressBookFragment";


    @Override
    protected String getPageUrl() {
        return "https://portal.example";
    }

    @Override
    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        return true;
    }


    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }


    @Override
    public boolean shouldShowBottomTab() {
        // Needs the BaseActivity host set in onAttach.
        return !activity.isOuterUser();
    }


    /**
     * 返回页面需要添加的额外http请求header.
     *
     * @return
     */
    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        HashMap<String, String> headers = new HashMap<>(2);
        String accessToken = mErpUserInfoTemp.getAccessToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("token", accessToken);
            headers.put("refreshToken", mErpUserInfoTemp.getRefreshToken());
            if (mErpUserInfoTemp.getTokenPayload() != null) {
                // This page sends "2" for the same condition under which the application page
                // sends "1".
                headers.put("identityType", "2");
            }
        }
        LogUtil.i(TAG, "getAdditionalHttpHeaders: identityType--> " + headers.get("identityType"));
        // With no access token the map stays empty, so null is returned and no extra headers are
        // sent.
        return headers.isEmpty() ? null : headers;
    }


}
