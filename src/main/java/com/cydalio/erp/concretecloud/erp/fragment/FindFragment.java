/*
 * Shows a fixed web page through BaseWebViewFragment, with a loading cover on the first load and
 * login headers attached whenever the user has an access token.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.text.TextUtils;

import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.HashMap;

public class FindFragment extends BaseWebViewFragment {
    private static final String TAG = "FindFragment";

    /**
     * @return 返回当前Fragment的Tag
     */
    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        return true;
    }

    @Override
    protected String getPageUrl() {
        return "https://discovery.example";
    }

    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        // Headers are added only when an access token exists: token and refreshToken, plus
        // identityType 1 when a token payload is present. With no token the map stays empty, and
        // null is returned instead of an empty map.
        HashMap<String, String> headerMap = new HashMap<>(2);
        String accessToken = mErpUserInfoTemp.getAccessToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: ");
        if (!TextUtils.isEmpty(accessToken)) {
            headerMap.put("token", accessToken);
            headerMap.put("refreshToken", mErpUserInfoTemp.getRefreshToken());
            TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
            if (tokenPayload!=null){
                headerMap.put("identityType", "1");
            }
        }

        return (headerMap.isEmpty() ? null : headerMap);

    }

    @Override
    public boolean shouldShowBottomTab() {
        // Outer users see this page without the bottom tab bar.
        return !activity.isOuterUser();
    }
}
