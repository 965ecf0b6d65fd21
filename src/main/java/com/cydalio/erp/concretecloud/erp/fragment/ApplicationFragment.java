package com.cydalio.erp.concretecloud.erp.fragment;

import android.content.Context;
import android.text.TextUtils;

import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.tencent.smtt.sdk.WebHistoryItem;

import java.util.HashMap;

/**
 * description: 应用界面
 *
 */
public class ApplicationFragment extends BaseWebViewFragment {

    private static final String TAG = "ApplicationFragment";


    @Override
    protected String getPageUrl() {
        return "https://portal.example";
    }


    @Override
    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        return true;
    }


    @Override
    protected String getFragmentTag() {
        return this.getClass().getSimpleName();
    }

    private MessageFragment.OnMessageFragmentEventListener mOnMessageFragmentEventListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 注意需要将Context转换成接口实现类，否则将无法调用接口方法
        try {
            // The hosting context must implement OnMessageFragmentEventListener; attaching to any
            // other context throws ClassCastException with a readable message.
            mOnMessageFragmentEventListener = (MessageFragment.OnMessageFragmentEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMessageFragmentEventListener");
        }
    }


    @Override
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        HashMap<String, String> headers = new HashMap<>(2);
        String accessToken = mErpUserInfoTemp.getAccessToken();
        String refreshToken = mErpUserInfoTemp.getRefreshToken();
        LogUtil.i(TAG, "getAdditionalHttpHeaders: hasAccessToken--> " + !TextUtils.isEmpty(accessToken));
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("token", accessToken);
            headers.put("refreshToken", refreshToken);
            headers.put("userInfo", LoginUtil.getInstance().getUserInfoStr());
            if (mErpUserInfoTemp.getTokenPayload() != null) {
                // Unlike the address book page, this page sends identity type "1" and also carries
                // the serialized user info.
                headers.put("identityType", "1");
            }
        }
        LogUtil.i(TAG, "getAdditionalHttpHeaders: identityType--> " + headers.get("identityType"));
        // Null when no access token is present, so the page loads without added headers.
        return headers.isEmpty() ? null : headers;
    }


    /**
     * 未读消息数量发生变化的回调.
     * @param unreadCount
     */
    public void onUnreadCountChanged(int unreadCount) {
        // The count is passed as a quoted string, so the page callback receives text, not a
        // number.
        executeJSFunction("jyCallback_DidUpdateRecentSession('" + unreadCount + "')");
    }




    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }


    @Override
    public void onDestroy() {
        // Drops the listener reference before the fragment is destroyed so the activity is not
        // held.
        mOnMessageFragmentEventListener = null;
        super.onDestroy();
    }

    @Override
    public boolean shouldShowBottomTab() {
        return !activity.isOuterUser();
    }


    @Override
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: ");
        // Reads the original URL of the current history entry so a redirected page is still
        // compared against the address that was requested; before the first page there is none.
        WebHistoryItem currentItem = mWebView.copyBackForwardList().getCurrentItem();
        String currentUrl = currentItem == null ? null : currentItem.getOriginalUrl();
        // Going back inside the WebView stops at the home page, with or without a trailing slash;
        // from there, or with an empty history, the back press falls through to the base class.
        if (mWebView.canGoBack() && !TextUtils.equals(currentUrl, getPageUrl()) && !currentUrl.equals(getPageUrl() + "/")) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }


}
