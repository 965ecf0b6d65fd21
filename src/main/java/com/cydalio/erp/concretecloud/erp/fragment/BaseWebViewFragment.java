/*
 * Hosts one of the app's H5 pages in a WebView and gives those pages a native bridge: the same
 * JSObject class is registered under two JavaScript names, and its methods open chats, create
 * groups, scan codes, start navigation, place calls, pick or capture media, add watermarks, upload
 * files, switch tenant or log out. Results go back to the page as a call to a global page
 * function, such as callback_PhotoUpload or jyCallback_DriveScanFinished, run through
 * executeJSFunction on the UI thread. Subclasses supply the page address through getPageUrl and
 * may add localStorage entries, a loading cover and pull-to-refresh. The location flows share one
 * progressDialog and one handler whose delayed messages end a location wait after 5000 ms, and the
 * static fontSize set by a media pick is read later by the watermark drawing code. Scanning and
 * navigation use the globals ErpConstants.PAGE_NAME_OPEN_SCAN and PAGE_NAME_OPEN_NAVI to decide
 * which fragment instance handles a result.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.location.BDLocation;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hw.videoprocessor.VideoProcessor;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.util.EMLog;
import com.cydalio.cucc.httprequestlib.entity.OssFileConfig;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.ServerHost;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.action.BaseListener;
import com.cydalio.erp.concretecloud.erp.activity.BdGuideActivity;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.activity.ScanActivity;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels.NewGroupViewModel;
import com.cydalio.erp.concretecloud.erp.entity.ErpTeamsList;
import com.cydalio.erp.concretecloud.erp.entity.OssUploadBean;
import com.cydalio.erp.concretecloud.erp.entity.UserInfoApi;
import com.cydalio.erp.concretecloud.erp.entity.WatermarkInfo;
import com.cydalio.erp.concretecloud.erp.fileprovider.ErpFileProvider;
import com.cydalio.erp.concretecloud.erp.pictureselector.GlideCacheEngine;
import com.cydalio.erp.concretecloud.erp.pictureselector.GlideEngine;
import com.cydalio.erp.concretecloud.erp.util.ActivityStackUtil;
import com.cydalio.erp.concretecloud.erp.util.Base64BitmapUtil;
import com.cydalio.erp.concretecloud.erp.util.ErpLogoutHelper;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.util.OssManager;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.cydalio.erp.concretecloud.erp.util.location.MapUtil;
import com.cydalio.erp.concretecloud.erp.util.organization.SwitchOrganizationUtil;
import com.cydalio.erp.concretecloud.erp.util.update.AppVersionUtil;
import com.cydalio.erp.concretecloud.erp.widget.dialog.BaseDialog;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.cydalio.erp.concretecloud.im.team.TeamCreateHelper;
import com.king.zxing.util.LogUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.log.sdk.util.FileUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Abstract base for WebView pages. A subclass must implement getPageUrl, and it can override
 * getWebViewId, getWebViewProgressbarId, getAdditionalHttpHeaders,
 * showLoadingCoverWhenFirstTimeLoadPage and enablePullDownToRefresh to change the layout ids or
 * the behaviour. Members such as activity, mErpUserInfoTemp, mDisposables, getMainActivity and
 * showLongToast are inherited rather than declared here.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    public static final String TAG = "BaseWebViewFragment";

    /**
     * Request codes handed to startActivityForResult or to activity.setPermission in the
     * GPS-settings and permission-settings flows below, so a returning result carries the code of
     * the flow that started it.
     */
    public static final int GPS_UNBIND_CAR_REQUEST_CODE = 686;
    public static final int LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE = 585;
    public static final int GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE = 282;
    public static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 787;
    public static final int LOCATION_PERMISSION_NAVI_REQUEST_CODE = 333;
    public static final int GPS_NAVI_REQUEST_CODE = 999;
    public static final int GPS_CHOOSE_MEDIA_REQUEST_CODE = 282;

    /**
     * PhotoUpload passes the album code 678 or the camera code 567 to PictureSelector's
     * forResult(int), so those picks come back through the activity result path rather than
     * through a listener in this class.
     */
    public static final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM = 678;
    public static final int REQUEST_CODE_CHOOSE_PHOTO_CREAM = 567;
    public static final int REQUEST_CODE_CHOOSE_VIDEO_ALBUM = 890;
    public static final int REQUEST_CODE_CHOOSE_VIDEO_CREAM = 789;
    public static final int REQUEST_CODE_CHOOSE_MEDIAFILE_ALBUM = 902;
    public static final int REQUEST_CODE_CHOOSE_MEDIAFILE_CREAM = 901;

    /**
     * 水印文字大小，0时使用默认大小
     */
    private static int fontSize;

    /**
     * Clickable back area in the top bar; this class only looks it up in initView.
     */
    protected FrameLayout mFlBackClickArea;

    /**
     * Address last loaded through loadUrl. Refreshes, onHiddenChanged and onBackPressed read it
     * and fall back to getPageUrl while it is empty. Loads that bypass loadUrl, such as the first
     * one in initView and links the WebView follows itself on Android 8.0 and later, leave it
     * unchanged.
     */
    protected String mCurrentUrl;

    /**
     * Top bar and title view, looked up in initView; the page title reported in onReceivedTitle is
     * logged but not written into mTvPageTitle here.
     */
    protected RelativeLayout mRlTopBar;
    protected TextView mTvPageTitle;


    /**
     * Set to null in onDestroy; loadUrl checks for that, while executeJSFunction and onBackPressed
     * use the field directly and so expect a live view.
     */
    protected WebView mWebView;
    protected ProgressBar mWebViewProgressBar;

    /**
     * Pull-to-refresh container around the page; its header, boundary rules and refresh handler
     * are set up in initView.
     */
    private RefreshLayout mRefreshLayout;

    /**
     * Parsed scan payload for attendance. scanNow clears it, transferScanResultToH5Page fills it,
     * and sendCheckAttendanceInfoToWeb or the timeout message 12 add address, longitude and
     * latitude before it is sent back to the page.
     */
    private JSONObject mScanResultJsonObject;

    /**
     * Raw navigation JSON from the page, kept in a field so tryToStartNavi can run again from the
     * retry dialog without the page sending it a second time.
     */
    private String mNavigationInfo;

    /**
     * Number sent by the page, kept so callPhoneAfterPermissionGranted can be re-entered from its
     * permission dialog with the same value.
     */
    private String mPhoneNumber;
    /**
     * Created in initView; the bridge calls createGroup on it, and the observer registered in
     * initView receives the outcome through groupObservable.
     */
    private NewGroupViewModel viewModel;
    /**
     * Contract id from the last jyCreatedGroupWithContractInfo call; the group-created observer
     * reads it later to tag the new group, and skips onCreateGroupHxSuccess while it is empty.
     */
    private String contractId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    protected int getTitleBarContainerId() {
        return R.id.ll_title_bar_container;
    }

    /**
     * Overridable so a subclass layout can use a different WebView id; initView looks the view up
     * with this value, and getWebViewProgressbarId works the same way for the progress bar.
     */
    protected int getWebViewId() {
        return R.id.webview;
    }

    protected int getWebViewProgressbarId() {
        return R.id.progress_bar_webview;
    }

    @Override
    protected void initData() {
    }

    /**
     * Marks a reload asked for while the fragment may be hidden; refreshData sets it, and
     * whichever of refreshData or onHiddenChanged actually performs the reload clears it again.
     */
    private boolean needRefreshData = false;

    /**
     * Without an access token the user is logged out, sent to the password login screen and the
     * activity finishes; the early return skips all view setup, the bridge registration and the
     * first page load.
     */
    @Override
    protected void initView() {
        if (TextUtils.isEmpty(mErpUserInfoTemp.getAccessToken())) {
            showLongToast("请重新登录以更新您的信息");
            ErpLogoutHelper.logout();

            LoginPwdActivity.actionStart(activity);

            activity.finish();
            return;
        }

        // ViewModel scoped to this fragment, with an observer tied to the fragment's lifecycle
        // that reports the outcome of createGroup calls made from the page bridge.
        viewModel = new ViewModelProvider(this).get(NewGroupViewModel.class);
        viewModel.groupObservable().observe(this, response ->
                parseResource(response, new OnResourceParseCallback<EMGroup>() {
                    @Override
                    public void onSuccess(EMGroup data) {
                        showLongToast("群组创建成功");
                        // Posts a group_change event on the LiveDataBus so screens listening for
                        // that key can refresh their group lists.
                        LiveDataBus.get().with("group_change").postValue(
                                EaseEvent.create("group_change", EaseEvent.TYPE.GROUP));
                        // A new group is reported back to the page only when the request carried a
                        // contract id; the page then receives a one-item team list built by
                        // onCreateGroupHxSuccess.
                        if (!TextUtils.isEmpty(contractId)) {
                            onCreateGroupHxSuccess(data, contractId);
                        }
                    }

                    @Override
                    public void onLoading(EMGroup data) {
                        super.onLoading(data);
                    }

                    @Override
                    public void hideLoading() {
                        super.hideLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // On failure the message from the group request is shown as a toast and
                        // logged under the "group" tag.
                        super.onError(code, message);
                        showLongToast(message);

                        EMLog.e("group", message);
                    }
                }));
        mRlTopBar = findViewById(R.id.rl_web_view_fragment_top_bar);
        mFlBackClickArea = findViewById(R.id.fl_back_click_area);
        mTvPageTitle = findViewById(R.id.tv_title);
        mWebView = findViewById(getWebViewId());
        mWebViewProgressBar = findViewById(getWebViewProgressbarId());

        mRefreshLayout = findViewById(R.id.refreshLayout);
        RefreshHeader refreshHeader = new ClassicsHeader(activity.getApplicationContext());
        mRefreshLayout.setRefreshHeader(refreshHeader);
        // Pull-down starts a refresh only when the subclass returns true from
        // enablePullDownToRefresh; loading more from the bottom is turned off entirely.
        mRefreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                return enablePullDownToRefresh();
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }
        });
        // Refreshing reloads mCurrentUrl, or the home address while nothing has gone through
        // loadUrl yet, and ends the refresh animation right after starting the load instead of
        // waiting for the page to finish.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            String refreshUrl;
            if (TextUtils.isEmpty(mCurrentUrl)) {
                refreshUrl = getPageUrl();

            } else {
                refreshUrl = mCurrentUrl;
            }
            LogUtil.i(TAG, "initView: refreshUrl--> " + refreshUrl);

            loadUrl(mWebView, refreshUrl);

            // 关闭刷新
            refreshLayout.finishRefresh(true);
        });

        // Decides which links stay inside this WebView and logs load errors.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading: url--> " + url);

                // 页面可以调用原生方法，所以只有本应用的页面在这里打开；其他网站的页面交给手机的浏览器
                if (!isOwnPage(url)) {
                    // A foreign link goes to whatever app handles ACTION_VIEW, and returning true
                    // stops the WebView from loading it itself. For example a "tel:" link has no
                    // host, so isOwnPage returns false and the link is handed to the system.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Android 8.0 以下由本地接管页面加载
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Below Android 8.0 the app loads the link itself through loadUrl, which also
                    // writes the localStorage entries and records mCurrentUrl; returning true
                    // keeps the WebView from loading it a second time.
                    loadUrl(view, url);
                    return true;
                }
                // On Android 8.0 and later the WebView follows the link by itself, so mCurrentUrl
                // keeps the previous value.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; no error page or retry is shown.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e(TAG, "onReceivedError: errorCode--> " + errorCode);
                LogUtil.e(TAG, "onReceivedError: description--> " + description);
                LogUtil.e(TAG, "onReceivedError: failingUrl--> " + failingUrl);
            }
        });

        // 设置WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            // 在WebChromeClient中获取得到网页PageTitle
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.i(TAG, "onReceivedTitle: title--> " + title);

                // The title itself is only logged; this callback serves as a point where the new
                // document exists, and any entries from getAdditionalHttpHeaders are written into
                // its localStorage. Example: a map {"token": "abc"} produces
                // window.localStorage.setItem('token', 'abc'); and several entries are chained
                // into one script.
                HashMap<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();

                LogUtil.i(TAG, "onReceivedTitle: additionalHttpHeaders--> " + additionalHttpHeaders);

                if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
                    LogUtil.i(TAG, "onReceivedTitle: 添加headers--> " + additionalHttpHeaders);

                    StringBuilder stringBuilder = new StringBuilder();

                    Set<String> keySet = additionalHttpHeaders.keySet();
                    for (String key : keySet) {
                        String value = additionalHttpHeaders.get(key);

                        stringBuilder.append("window.localStorage.setItem('");
                        stringBuilder.append(key);
                        stringBuilder.append("', '");
                        stringBuilder.append(value);

                        stringBuilder.append("');");
                    }

                    executeJSFunction(stringBuilder.toString());

                }
            }

            // Progress 100 hides the progress bar and the host's loading cover; any lower value
            // shows the bar if it is hidden and mirrors the percentage, so 42 becomes "正在加载 42%"
            // on the cover.
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {

                if (newProgress == 100) {
                    mWebViewProgressBar.setVisibility(View.GONE);
                    if (getMainActivity() != null) {
                        getMainActivity().hideLoadingCover("加载完毕 " + newProgress + "%");
                    }
                } else {
                    if (mWebViewProgressBar.getVisibility() != View.VISIBLE) {
                        mWebViewProgressBar.setVisibility(View.VISIBLE);
                    }
                    mWebViewProgressBar.setProgress(newProgress);
                    if (getMainActivity() != null) {
                        getMainActivity().updateLoadingCoverProgress("正在加载 " + newProgress + "%");
                    }
                }
            }

            // Older file-chooser entry points pass a single-URI callback; each overload stores it
            // in mUploadMessage and opens the same one-image picker, whose result sendFileUriToH5
            // delivers.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                LogUtil.i(TAG, "openFileChooser 2");
                mUploadMessage = uploadMsg;
                choosePicture();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                LogUtil.i(TAG, "openFileChooser 1");
                mUploadMessage = uploadMsg;

                choosePicture();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtil.i(TAG, "openFileChooser 3");
                mUploadMessage = uploadMsg;

                choosePicture();
            }

            // Newer entry point with a callback for an array of URIs. Returning true means the app
            // answers filePathCallback itself, which choosePicture does on both a pick and a
            // cancel so the page's file input is released. fileChooserParams is not read, so only
            // images are offered whatever the input accepts.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                LogUtil.i(TAG, "openFileChooser 4:" + filePathCallback.toString());
                mUploadMessages = filePathCallback;

                choosePicture();
                return true;
            }
        });
        // Settings are applied before the bridge objects are added and the first page loads, so
        // JavaScript and DOM storage are already on when the page starts.
        initWebViewSettings();
        // Two separate JSObject instances with the same methods are exposed, as
        // window.JYTeamsNative and window.JYExternalNative, so a page can use either name and
        // reach the same handlers.
        String jsObjectName1 = "JYTeamsNative";
        mWebView.addJavascriptInterface(new JSObject(activity), jsObjectName1);
        LogUtil.i(TAG, "initView: jsObjectName1--> " + jsObjectName1);

        String jsObjectName2 = "JYExternalNative";
        mWebView.addJavascriptInterface(new JSObject(activity), jsObjectName2);
        LogUtil.i(TAG, "initView: jsObjectName2--> " + jsObjectName2);

        // The first load calls mWebView.loadUrl directly rather than the loadUrl helper, so no
        // localStorage entries are written before it and mCurrentUrl stays null until the helper
        // runs; an empty address only logs an error and leaves the view blank.
        String homePageUrl = getPageUrl();
        LogUtil.i(TAG, this.getClass().getSimpleName() + "initView: homePageUrl--> " + homePageUrl);

        if (TextUtils.isEmpty(homePageUrl)) {
            LogUtil.e(TAG, "initData: 无法加载页面，因为页面地址为空");
        } else {
            // The host's loading cover appears only for subclasses that opt in; onProgressChanged
            // hides it again at 100 percent.
            if (showLoadingCoverWhenFirstTimeLoadPage()) {
                if (getMainActivity() != null) {
                    getMainActivity().showLoadingCover("正在加载页面,请稍候");
                }
            }
            mWebView.loadUrl(homePageUrl);
        }
    }

    // 图片自适应
    private void imgReset() {
        // Injects a script that caps each img element at the page width and keeps its aspect ratio
        // by setting the height to auto.
        mWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{"
                + "var img = objs[i];       " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

    /**
     * Opens a one-image gallery with a camera button and hands the chosen file to the page's
     * pending file chooser; an empty result or a cancel sends null so the chooser callback is
     * still answered.
     */
    private void choosePicture() {
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_WeChat_style)//主题样式设置
                .isWeChatStyle(true)//是否开启微信图片选择风格
                .isWithVideoImage(false)//图片和视频是否可以同选,只在ofAll模式下有效
                .maxSelectNum(1)//最大图片选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//设置自定义缓存策略
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isPreviewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .isCompress(true)// 是否压缩 true or false
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩
                .isGif(true)// 是否显示gif图片 true or false
                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .setCircleStrokeWidth(3)// 设置圆形头部宽度
                .minimumCompressSize(100)// 图片小于多少kb后不压缩
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {

                        // An empty or null result answers the chooser with null, the same as a
                        // cancel.
                        if (result == null || result.isEmpty()) {
                            LogUtil.i(TAG, "choosePicture result is empty");
                            sendFileUriToH5(null);
                            return;
                        }
                        LocalMedia localMedia = result.get(0);

                        // Prefers the real path and falls back to the picker's path when the real
                        // path is empty.
                        String fileRealPath = localMedia.getRealPath();
                        if (TextUtils.isEmpty(fileRealPath)) {
                            fileRealPath = localMedia.getPath();
                        }

                        File file = new File(fileRealPath);
                        Uri fileUri = null;
                        // From Android 7.0 a content URI from ErpFileProvider is used instead of a
                        // file URI; its authority is the package name plus ".fileProvider", which
                        // has to match the provider declared for the app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = ErpFileProvider.getUriForFile(
                                    activity,
                                    activity.getPackageName() + ".fileProvider",
                                    file);
                        } else {
                            // Before Android 7.0 a plain file URI built from the same path is
                            // used.
                            fileUri = Uri.fromFile(new File(fileRealPath));
                        }
                        sendFileUriToH5(fileUri);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i(TAG, "choosePicture Cancel");
                        sendFileUriToH5(null);
                    }
                });
    }

    /**
     * Picks a JPEG quality aiming at about 800 KB: 819200 / size × 100, capped at 100. For
     * 1,600,000 bytes that is 51.2, cast to 51; any size up to 819200 gives 100. A size of 0
     * divides a float by zero, gives Infinity, casts to Integer.MAX_VALUE and is capped at 100.
     */
    private int getCompressQuality(long originalBitmapSize) {
        float loadLimitSize = 800 * 1024F;
        int compressQuality = Math.min((int) (loadLimitSize / originalBitmapSize * 100), 100);

        LogUtil.i(TAG, "getCompressQuality: compressQuality--> " + compressQuality);

        return compressQuality;
    }

    /**
     * 多文件选择回调
     */
    private ValueCallback<Uri[]> mUploadMessages;

    /**
     * 单文件选择回调
     */
    private ValueCallback<Uri> mUploadMessage;


    /**
     * Answers whichever chooser callback is pending and clears it, so the next chooser request
     * starts without a stale callback; the array form gets a one-element array, or null when
     * nothing was picked.
     */
    private void sendFileUriToH5(Uri fileUri) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(fileUri);
            mUploadMessage = null;
        }

        if (mUploadMessages != null) {
            if (fileUri != null) {
                mUploadMessages.onReceiveValue(new Uri[]{fileUri});
            } else {
                mUploadMessages.onReceiveValue(null);
            }
            mUploadMessages = null;
        }
    }

    private void initWebViewSettings() {
        WebSettings webSetting = mWebView.getSettings();
        // File access, JavaScript, DOM storage and geolocation are enabled here; the bridge
        // depends on JavaScript and the localStorage writes depend on DOM storage.
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(false);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // The application cache may grow without a size limit and lives, like the database and
        // geolocation stores, in private app directories created with getDir.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        String appCachePath = activity.getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCachePath);
        webSetting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        long localCacheStartTime = System.currentTimeMillis();
        long localCacheEndTime = System.currentTimeMillis();
        TbsLog.d("time-cost", "cost time: " + (localCacheEndTime - localCacheStartTime));
        // The cookie sync manager is created and synced once so cookies set by the pages are
        // persisted.
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Deletes all cookies and session cookies, syncs the cleared state, then asks refreshData to
     * reload the current page; the page's reloadWebView bridge call ends here.
     */
    public void remove() {
        CookieSyncManager.createInstance(activity);
        //Removes all cookies.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
        refreshData();
    }

    // 本应用的页面：与本页的首页或应用的 H5 页面同一主机（设置了 erp.server 时也包括它的主机）
    private boolean isOwnPage(String url) {
        // Compares the link's host with the hosts of getPageUrl and of
        // ErpConstants.H5_BASEURL_PROTOCOL, and with the hosts of the addresses ServerHost.of
        // returns for each. A link without a host, or a candidate address that is empty, never
        // matches, so such links count as foreign.
        String host = Uri.parse(url).getHost();
        for (String ownUrl : new String[]{getPageUrl(), ErpConstants.H5_BASEURL_PROTOCOL}) {
            if (host != null && !TextUtils.isEmpty(ownUrl)
                    && (host.equals(Uri.parse(ownUrl).getHost()) || host.equals(Uri.parse(ServerHost.of(ownUrl)).getHost()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The webView argument is loaded while the null check tests the mWebView field; in the calls
     * shown both refer to the same view. An empty address is rejected without touching
     * mCurrentUrl.
     */
    private void loadUrl(WebView webView, String url) {
        if (mWebView == null) {
            LogUtil.e(TAG, "loadUrl failed: mWebView is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            LogUtil.e(TAG, "loadUrl failed: url is null");
            return;
        }

        // localStorage entries are written through executeJSFunction before the new address loads,
        // so they run in the document currently shown; onReceivedTitle writes the same entries
        // again once the new page reports its title.
        HashMap<String, String> additionalHttpHeaders = getAdditionalHttpHeaders();
        LogUtil.i(TAG, "loadUrl: additionalHttpHeaders--> " + additionalHttpHeaders);

        if (additionalHttpHeaders != null && !additionalHttpHeaders.isEmpty()) {
            LogUtil.i(TAG, "loadUrl: 添加headers--> " + additionalHttpHeaders);

            StringBuilder stringBuilder = new StringBuilder();

            Set<String> keySet = additionalHttpHeaders.keySet();
            for (String key : keySet) {
                String value = additionalHttpHeaders.get(key);

                stringBuilder.append("window.localStorage.setItem('");
                stringBuilder.append(key);
                stringBuilder.append("', '");
                stringBuilder.append(value);

                stringBuilder.append("');");
            }

            executeJSFunction(stringBuilder.toString());
            webView.loadUrl(url);
        } else {
            LogUtil.i(TAG, "loadUrl: 未添加headers");
            webView.loadUrl(url);
        }

        // Recorded after the load is started, so a later refresh or back press works from this
        // address.
        mCurrentUrl = url;
        LogUtil.i(TAG, "loadUrl: 加载页面--> " + url);
    }

    /**
     * Marks a pending reload. While the fragment is visible it shows the loading cover, reloads
     * mCurrentUrl or the home address at once and clears the mark; a hidden fragment keeps the
     * mark for onHiddenChanged.
     */
    public void refreshData() {
        LogUtil.i(getFragmentTag(), "refreshData: isHidden--> " + isHidden());

        needRefreshData = true;
        if (!isHidden()) {
            if (getMainActivity() != null) {
                getMainActivity().showLoadingCover("正在为您刷新数据");
            }
            String refreshUrl;
            if (TextUtils.isEmpty(mCurrentUrl)) {
                refreshUrl = getPageUrl();

            } else {
                refreshUrl = mCurrentUrl;
            }

            LogUtil.i(TAG, "refreshData: refreshUrl--> " + refreshUrl);
            loadUrl(mWebView, refreshUrl);

            needRefreshData = false;
        }
    }

    /**
     * When the fragment becomes visible with a pending reload, it performs the same reload as
     * refreshData and clears the mark; becoming hidden does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(getFragmentTag(), "onHiddenChanged: isHidden--> " + hidden);

        if (!hidden) {
            if (needRefreshData) {
                if (getMainActivity() != null) {
                    getMainActivity().showLoadingCover("正在为您刷新数据");
                }
                String refreshUrl;
                if (TextUtils.isEmpty(mCurrentUrl)) {
                    refreshUrl = getPageUrl();

                } else {
                    refreshUrl = mCurrentUrl;
                }

                LogUtil.i(TAG, "refreshData: refreshUrl--> " + refreshUrl);
                loadUrl(mWebView, refreshUrl);

                needRefreshData = false;
            }
        }
    }

    /**
     * Only the fragment whose tag equals ErpConstants.PAGE_NAME_OPEN_SCAN, set by scanNow, reacts;
     * other instances ignore the text. An empty result shows a toast and clears that global.
     */
    public void transferScanResultToH5Page(String scanResult) {
        LogUtil.i(TAG, "transferScanResultToH5Page: scanResult--> " + scanResult);
        Log.d("ZG", "=================" + scanResult);

        if (TextUtils.isEmpty(scanResult)) {
            showLongToast("未扫描到有用信息");
            ErpConstants.PAGE_NAME_OPEN_SCAN = "";
            return;
        }

        if (getFragmentTag().equals(ErpConstants.PAGE_NAME_OPEN_SCAN)) {
            try {
                Log.d("ZG", "=================" + scanResult + "asdfasdfas");
                // Text that is not a JSON object throws here and is caught, leaving
                // mScanResultJsonObject at its earlier value, which scanNow sets to null; in that
                // case the raw text is passed to the page below.
                mScanResultJsonObject = (JSONObject) JSONObject.parse(scanResult);
            } catch (Exception e) {
                LogUtil.e(TAG, "transferScanResultToH5Page: ", e);
            }

            if (mScanResultJsonObject != null) {
                // Type "21" starts the attendance flow, which adds the device location before
                // replying; type "22" is sent back unchanged and clears the global; any other type
                // does nothing and leaves the global set.
                String type = mScanResultJsonObject.getString("type");
                if ("21".equals(type)) {
                    // 扫码考勤
                    scanToCheckWorkAttendance();
                } else if ("22".equals(type)) {
                    // The scan text sits inside a single-quoted JavaScript string, so
                    // escapeJsString escapes quotes, backslashes and line breaks first.
                    executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(scanResult) + "')");
                    ErpConstants.PAGE_NAME_OPEN_SCAN = "";
                }
            } else if (scanResult.length() > 0) {
                executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(scanResult) + "')");
            } else {
                showLongToast("本次扫码未获取到有效信息");
                ErpConstants.PAGE_NAME_OPEN_SCAN = "";
            }
        }
    }

    /**
     * Asks for fine location and camera, checks that GPS is on, then takes one location fix behind
     * a progress dialog with a 5000 ms timeout message 12. A fix with an address is merged into
     * the scan JSON and sent; a fix without one shows a failure dialog whose retry opens the
     * scanner again. Nothing happens while no scan JSON is held.
     */
    public void scanToCheckWorkAttendance() {
        if (mScanResultJsonObject != null) {
            showCheckPermissionDialog(getContext(), "扫码考勤需要申请定位权限以及相机权限",
                    () -> activity.requestPermission(new String[]{Permission.ACCESS_FINE_LOCATION, Permission.CAMERA}, list -> {
                        if (MapUtil.getInstance().checkGPSIsOpen(activity)) {
                            MainActivity mainActivity = getMainActivity();
                            if (mainActivity != null) {
                                // The host's checkNeedUploadCarLocation runs before the fix is
                                // requested; what it starts is decided by MainActivity.
                                mainActivity.checkNeedUploadCarLocation();
                            }
                            progressDialog = new EasyProgressDialog(activity);
                            progressDialog.show();

                            // If the fix has not arrived after 5000 ms, message 12 dismisses the
                            // dialog and sends the scan JSON with the address "cs" and coordinates
                            // 0; the handler checks isShowing, so once the fix callback has
                            // dismissed the dialog the message has no effect.
                            handler.postDelayed(() -> handler.sendEmptyMessage(12), 5000);

                            MapUtil.getInstance().startOnceLocation(activity, bdLocation -> {
                                LogUtil.d(TAG, "scanToCheckWorkAttendance: ");
                                progressDialog.dismiss();

                                // The address string must be non-empty; a fix with coordinates but
                                // no address counts as a failure.
                                if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                                    sendCheckAttendanceInfoToWeb(bdLocation);
                                } else {
                                    new ErpCommonDialog.Builder(activity)
                                            .setDialogCancelable(false)
                                            .setTitle("打卡失败")
                                            .setMessage("打卡失败，因为无法获取您的位置。\n1.请检查您的网络连接是否正常。\n2.请检查GPS开关是否已打开。\n提示：开启GPS后，获取位置需要花费一些时间，推荐点击【立即重试】来重新获取位置。")
                                            .setLeftBtnText("稍后再试")
                                            .setRightBtnText("立即重试")
                                            .setRightBtnClickListener(dialog -> activity.requestPermission(new String[]{Permission.CAMERA},
                                                    list1 -> ScanActivity.startScan(activity, "", false), null))
                                            .create()
                                            .show();
                                }
                            });
                        } else {
                            new ErpCommonDialog.Builder(activity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要开启GPS")
                                    .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法通过扫描二维码来打卡。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去开启")
                                    .setRightBtnClickListener(dialog -> {
                                        // GPS settings are opened from the host activity with code
                                        // 282, so the result returns to MainActivity rather than
                                        // to this fragment.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        if (getMainActivity() != null) {
                                            getMainActivity().startActivityForResult(intent, GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }, list -> {
                        // A permission the user denied permanently can only be granted from system
                        // settings, so showSettingDialog is shown; otherwise a dialog explains the
                        // need and its button opens the permission settings flow with code 585.
                        if (AndPermission.hasAlwaysDeniedPermission(this, list)) {
                            showSettingDialog(activity, list, LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE);
                        } else {
                            new ErpCommonDialog.Builder(activity)
                                    .setDialogCancelable(false)
                                    .setTitle("需要您的授权")
                                    .setMessage("需要授予应用【定位权限】，以确定您的位置，否则您将无法通过扫描二维码来打卡。")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("去授权")
                                    .setRightBtnClickListener(dialog -> activity.setPermission(LOCATION_PERMISSION_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE))
                                    .create()
                                    .show();
                        }
                    }), Permission.ACCESS_FINE_LOCATION, Permission.CAMERA);
        }
    }

    /**
     * Adds the address and coordinates as strings, sends the whole object to
     * jyCallback_DriveScanFinished, and clears the scan-owner global so transferScanResultToH5Page
     * ignores later scans here until scanNow runs again.
     */
    private void sendCheckAttendanceInfoToWeb(BDLocation bdLocation) {
        mScanResultJsonObject.put("address", bdLocation.getAddrStr());
        mScanResultJsonObject.put("longitude", bdLocation.getLongitude() + "");
        mScanResultJsonObject.put("latitude", bdLocation.getLatitude() + "");
        executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(JSONObject.toJSONString(mScanResultJsonObject)) + "')");
        ErpConstants.PAGE_NAME_OPEN_SCAN = "";
    }

    /**
     * Despite the name, entries returned here are not sent as HTTP headers: loadUrl and
     * onReceivedTitle write each key and value into the page's localStorage. The default null
     * means nothing is written.
     */
    protected HashMap<String, String> getAdditionalHttpHeaders() {
        return null;
    }

    /**
     * Home address of this page. It is loaded first, used as the refresh fallback, counted as an
     * own host by isOwnPage and compared with mCurrentUrl in onBackPressed; an empty value leaves
     * the WebView without a page.
     */
    protected abstract String getPageUrl();

    protected boolean showLoadingCoverWhenFirstTimeLoadPage() {
        return false;
    }

    /**
     * Back walks the WebView history unless mCurrentUrl equals the home address; at home, or with
     * no history, the decision passes to BaseFragment.
     */
    @Override
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: ");
        if (mWebView.canGoBack() && !TextUtils.equals(mCurrentUrl, getPageUrl())) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * The WebView is cleared and destroyed before super.onDestroy and the field is nulled, so
     * loadUrl's null check stops any later loads.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * WebView methods must be called on the UI thread, so callers on worker threads post through
     * runOnUiThread before reaching this. From Android 4.4 evaluateJavascript runs the statement
     * and its result is only logged; older versions load it as a javascript: URL.
     */
    protected void executeJSFunction(String jsFunctionSentence) {
        LogUtil.i(TAG, "executeJSFunction: jsFunctionSentence--> " + jsFunctionSentence);

        String finalJSFunctionSentenceHighOSLevel = "javascript:" + jsFunctionSentence;
        String finalJSFunctionSentenceLowOSLevel = "javascript:(function({" + jsFunctionSentence + "})()";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LogUtil.i(TAG, "executeJSFunction: finalJSFunctionSentenceHighOSLevel--> " + finalJSFunctionSentenceHighOSLevel);
            mWebView.evaluateJavascript(finalJSFunctionSentenceHighOSLevel, value -> {
                LogUtil.i(TAG, "executeJSFunction: value--> " + value);
            });
        } else {
            LogUtil.i(TAG, "executeJSFunction: finalJSFunctionSentenceLowOSLevel--> " + finalJSFunctionSentenceLowOSLevel);
            mWebView.loadUrl(finalJSFunctionSentenceHighOSLevel);
        }
    }

    // 转义反斜杠、单引号和换行，使外部内容只能作为JS单引号字符串的内容
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a'b, a newline, then c becomes a\'b\nc with a literal
        // backslash and n. A null input returns null, which string concatenation then writes as
        // null inside the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private class JSObject {

        protected Context context;

        JSObject(Context context) {
            this.context = context;
        }

        /**
         * Asks the team service for this account's teams, keeps those created by
         * NeteaseAccountTemp.neteaseid, maps each to a TeamsBean of type "1" and sends the Gson
         * JSON to callback_GetTeamsListInfo; a null list shows a toast instead.
         */
        private void queryTeamList() {
            // 查询群列表
            NIMClient.getService(TeamService.class)
                    .queryTeamList().setCallback(new RequestCallback<List<Team>>() {
                @Override
                public void onSuccess(List<Team> teams) {
                    LogUtil.i(TAG, "onSuccess: teams--> " + teams);

                    // The service callback is not assumed to be on the UI thread, so list
                    // building, toasts and the script call are posted there.
                    activity.runOnUiThread(() -> {
                        if (teams != null) {
                            ErpTeamsList erpTeamsList = new ErpTeamsList();
                            ArrayList<ErpTeamsList.TeamsBean> erpTeamList = new ArrayList<>();
                            for (Team team : teams) {
                                if (team.getCreator().equals(NeteaseAccountTemp.neteaseid)) {
                                    ErpTeamsList.TeamsBean erpTeams = new ErpTeamsList.TeamsBean();
                                    erpTeams.setTeamid(team.getId());
                                    erpTeams.setTeamName(team.getName());
                                    erpTeams.setMemberNumber(team.getMemberCount() + "");
                                    erpTeams.setTeamName(team.getName());
                                    erpTeams.setTeamName(team.getName());
                                    erpTeams.setType("1");
                                    erpTeamList.add(erpTeams);
                                }

                            }
                            erpTeamsList.setTeams(erpTeamList);

                            Gson gson = new Gson();
                            String erpTeamsListJsonStr = gson.toJson(erpTeamsList, ErpTeamsList.class);

                            LogUtil.i(TAG, "onSuccess: erpTeamsListJsonStr--> " + erpTeamsListJsonStr);
                            // The Gson JSON is placed between single quotes as the argument of
                            // callback_GetTeamsListInfo.
                            executeJSFunction("callback_GetTeamsListInfo('" + erpTeamsListJsonStr + "')");
                        } else {
                            showShortToast("群组信息为空");
                        }
                    });
                }

                @Override
                public void onFailed(int code) {
                    LogUtil.e(TAG, "onFailed: " + code);
                    activity.runOnUiThread(() -> {
                        showShortToast("获取群组信息失败");
                    });
                }

                @Override
                public void onException(Throwable exception) {
                    LogUtil.e(TAG, "onException: ", exception);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showShortToast("获取群组信息异常");
                        }
                    });
                }
            });
        }

        /**
         * JS传入创建聊天窗口
         */
        @JavascriptInterface
        public void GetConversationInfo(String conversationInfoJsonStr) {
            // Expects {"parameters":{"conversationId":..,"type":..}}; type "0" opens a single chat
            // (chat type 1) and "1" a group chat (chat type 2). A missing id or any other type
            // opens nothing.
            LogUtil.i(TAG, "GetConversationInfo: conversationInfoJsonStr--> " + conversationInfoJsonStr);

            activity.runOnUiThread(() -> {
                JSONObject conversationInfoJsonObject = (JSONObject) JSONObject.parse(conversationInfoJsonStr);

                if (conversationInfoJsonObject != null) {
                    JSONObject parameters = conversationInfoJsonObject.getJSONObject("parameters");

                    if (parameters != null) {
                        String conversationId = parameters.getString("conversationId");

                        if (!TextUtils.isEmpty(conversationId)) {
                            String type = parameters.getString("type");
                            if ("0".equals(type)) {
                                // 单聊
                                ChatActivity.actionStart(context, conversationId, 1);
                            } else if ("1".equals(type)) {
                                // 群聊
                                ChatActivity.actionStart(context, conversationId, 2);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Hands the member list to createTeamFromAccounts on the UI thread.
         */
        @JavascriptInterface
        public void CreatedTeamMembersInfo(String neteaseIdsInfoJson) {
            activity.runOnUiThread(() -> createTeamFromAccounts(neteaseIdsInfoJson));
        }

        /**
         * Expects {"parameters":{"contractId":..,"uids":[..],"groupName":..,"type":..}}. The
         * contract id is kept in the contractId field because the result arrives later through the
         * ViewModel observer; an empty id, empty uids or missing parameters end with a toast
         * instead.
         */
        @JavascriptInterface
        public void jyCreatedGroupWithContractInfo(String neteaseGroupInfoJson) {
            LogUtil.i(TAG, "jyCreatedGroupWithContractInfo: neteaseGroupInfoJson--> " + neteaseGroupInfoJson);

            activity.runOnUiThread(() -> {

                JSONObject neteaseGroupInfoJsonObject = JSONObject.parseObject(neteaseGroupInfoJson);

                if (neteaseGroupInfoJsonObject != null) {

                    JSONObject parameters = neteaseGroupInfoJsonObject.getJSONObject("parameters");

                    if (parameters != null) {

                        contractId = parameters.getString("contractId");
                        if (TextUtils.isEmpty(contractId)) {
                            showLongToast("无法创建群组，因为合同id为空");
                            return;
                        }

                        JSONArray array = parameters.getJSONArray("uids");
                        if (array != null && !array.isEmpty()) {
                            List<String> accounts = new ArrayList<>();

                            // Each uid is cast to String, so the page has to send the ids as JSON
                            // strings.
                            for (Object sndaccountId : array) {
                                accounts.add((String) sndaccountId);
                            }

                            LogUtil.i(TAG, "jyCreatedGroupWithContractInfo: accounts--> " + accounts);

                            String teamName = parameters.getString("groupName");
                            String type = parameters.getString("type");

                            String[] members = new String[accounts.size()];
                            accounts.toArray(members);
                            // The invitation text is built from the em_group_new_invite_join_group
                            // string with the current user and the group name.
                            String reason = getString(R.string.em_group_new_invite_join_group, DemoHelper.getInstance().getCurrentUser(), teamName);

                            // Group of at most 200 members, joined without confirmation, private
                            // but open to invitations by members; createGroup reports back through
                            // viewModel.groupObservable.
                            EMGroupOptions option = new EMGroupOptions();
                            option.maxUsers = 200;
                            option.inviteNeedConfirm = false;
                            option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
                            viewModel.createGroup(teamName, "", members, reason, option);


                        } else {
                            showLongToast("无法创建群组，因为成员id为空");
                        }

                    } else {
                        showLongToast("无法创建群组，因为群组信息为空");
                    }

                } else {
                    showLongToast("无法创建群组，因为群组信息为空");
                }
            });
        }

        /**
         * JS传入隐藏导航栏
         */
        @JavascriptInterface
        public void JYPushView() {
            // Hides the host's bottom tab bar when the page asks for it.
            LogUtil.i(TAG, "JYPushView: ");
            activity.runOnUiThread(() -> {
                if (getMainActivity() != null) {
                    getMainActivity().hideBottomTabBar();
                }
            });
        }

        /**
         * JS传入显示导航栏
         */
        @JavascriptInterface
        public void JYToHome() {
            // The bottom tab bar comes back only for users whose token payload has user type "1";
            // for other user types, or without a payload, it stays as it is.
            LogUtil.i(TAG, "JYToHome: ");

            activity.runOnUiThread(() -> {
                TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();

                if (tokenPayload != null) {
                    String userType = tokenPayload.getUser_Type();
                    LogUtil.i(TAG, "JYToHome: userType--> " + userType);

                    if ("1".equals(userType)) {
                        if (getMainActivity() != null) {
                            getMainActivity().showBottomTabBar();
                        }
                    }
                }
            });
        }

        /**
         * JS传入显示个人信息页
         */
        @JavascriptInterface
        public void jyNavigationIconClick() {
            // Both overloads open the host's personal page; the userId argument is not read.
            LogUtil.i(TAG, "jyNavigationIconClick: ");
            activity.runOnUiThread(BaseWebViewFragment.this::showMyPageForOuterUser);
        }

        /**
         * JS传入显示个人信息页
         */
        @JavascriptInterface
        public void jyNavigationIconClick(String userId) {
            LogUtil.i(TAG, "jyNavigationIconClick: ");
            activity.runOnUiThread(BaseWebViewFragment.this::showMyPageForOuterUser);
        }

        @JavascriptInterface
        public void jySwitchTenant(String tenantId) {
            LogUtil.i(TAG, "jySwitchTenant: tenantId--> " + tenantId);
            // switchTenant runs on the UI thread with the tenant id exactly as the page sent it.
            activity.runOnUiThread(() -> switchTenant(tenantId));
        }

        /**
         * JS传入显示消息页
         */
        @JavascriptInterface
        public void jyNavigationChatMessageClick() {
            LogUtil.i(TAG, "jyNavigationChatMessageClick: ");
            activity.runOnUiThread(BaseWebViewFragment.this::showMessagePageForOuterUser);
        }

        /**
         * Expects {"parameters":[account ids]}, adds the current account and creates a normal team
         * with an empty name. An empty array does nothing; an unparsable or null object shows a
         * toast.
         */
        private void createTeamFromAccounts(String paramJsonStr) {
            JSONObject paramJsonObject = JSONObject.parseObject(paramJsonStr);

            if (paramJsonObject != null) {
                JSONArray parameters = paramJsonObject.getJSONArray("parameters");
                if (parameters != null && !parameters.isEmpty()) {
                    List<String> accounts = new ArrayList<>();

                    for (Object sndAccid : parameters) {
                        accounts.add((String) sndAccid);
                    }

                    // The current account is added to the members the page sent.
                    accounts.add(NeteaseAccountTemp.neteaseid);

                    LogUtil.i(TAG, "CreatedTeamMembersInfo: accounts--> " + accounts);

                    // 默认群名
                    String teamName = "";

                    // Team creation runs in TeamCreateHelper with a null callback, so nothing is
                    // reported back to the page from here.
                    TeamCreateHelper.createNormalTeam(activity, teamName, accounts, false, null);
                }

            } else {
                showLongToast("无法创建群组，因为成员id为空");
            }
        }

        /**
         * JS传入获取群信息
         */
        @JavascriptInterface
        public void GetTeamsListInfo() {
            // Starts the team query from the bridge thread; the query callbacks do their UI work
            // through runOnUiThread.
            queryTeamList();
        }

        /**
         * JS传入打开扫码
         */
        @JavascriptInterface
        public void jyDriveScanClick() {
            // Scans at once when the camera is already granted; otherwise it asks and scans on
            // grant, while a denial has no handler and ends the flow without a message.
            activity.runOnUiThread(() -> {
                LogUtil.i(TAG, "jyDriveScanClick: ");

                if (activity.isPermissionGranted(Manifest.permission.CAMERA)) {
                    scanNow();
                } else {
                    activity.requestPermission(new String[]{Manifest.permission.CAMERA}, list -> {
                        scanNow();
                    }, null);
                }
            });
        }

        /**
         * JS传入开启导航信息
         */
        @JavascriptInterface
        public void jyDriveStartNavigationClick(String navigationInfo) {
            // Stores the navigation JSON and records this fragment in
            // ErpConstants.PAGE_NAME_OPEN_NAVI, which tryToStartNavi checks before doing anything.
            activity.runOnUiThread(() -> {
                mNavigationInfo = navigationInfo;
                LogUtil.i(TAG, "jyDriveStartNavigationClick: navigationInfo--> " + navigationInfo);

                // An empty string shows a toast and leaves PAGE_NAME_OPEN_NAVI unchanged.
                if (TextUtils.isEmpty(navigationInfo)) {
                    showLongToast("无法开启导航，因为导航信息为空");
                    return;
                }

                ErpConstants.PAGE_NAME_OPEN_NAVI = getFragmentTag();

                tryToStartNavi();
            });
        }

        @JavascriptInterface
        public void jyMakePhoneCall(String makePhoneCallJsonStr) {
            activity.runOnUiThread(() -> {
                // Expects {"parameters":"<number>"}; the number is kept in mPhoneNumber and
                // dialled after the call permission is granted.
                JSONObject makePhoneCallJsonObject = (JSONObject) JSONObject.parse(makePhoneCallJsonStr);

                if (makePhoneCallJsonObject != null) {
                    String phoneNumber = makePhoneCallJsonObject.getString("parameters");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        mPhoneNumber = phoneNumber;
                        callPhoneAfterPermissionGranted();
                    } else {
                        showLongToast("无法拨打电话，因为电话号码为空！");
                    }

                } else {
                    showLongToast("无法拨打电话，因为页面传入的电话号码信息为空！");
                }
            });
        }

        /**
         * 获取App版本号
         */
        @JavascriptInterface
        public void jyGetAppVersion() {
            // Replies to callback_SendAppVersion with
            // {"appType":"1","version":<versionName>,"description":""}.
            activity.runOnUiThread(() -> {
                String versionName = AppVersionUtil.getInstance().getVersionName(activity);

                LogUtil.d(TAG, "jyGetAppVersion: versionName--> " + versionName);

                JSONObject callbackParameters = new JSONObject();
                callbackParameters.put("appType", "1");
                callbackParameters.put("version", versionName);
                callbackParameters.put("description", "");

                executeJSFunction("callback_SendAppVersion('" + callbackParameters.toJSONString() + "')");
            });
        }

        /**
         * JS传入通知解绑操作
         */
        @JavascriptInterface
        public void jyDriverUntieVehicleEvent() {
            // Starts the location flow that sends the current address to
            // jyCallback_DriverUntieVehicle.
            activity.runOnUiThread(BaseWebViewFragment.this::sendLocationToH5ToUnbind);
        }

        /**
         * JS传入通知改变上传定位的频率
         */
        @JavascriptInterface
        public void jyVehicleChangeEvent(String IntervalChangeMessage) {
            // Expects {"parameters":{"BackType":..,"Interval":..}}. BackType 0 sets a new interval
            // from Interval and restarts the upload; BackType 1 stops continuous location and sets
            // and stores a 600000 ms interval; other values change nothing.
            activity.runOnUiThread(() -> {
                JSONObject IntervalChangeMessageJson = JSONObject.parseObject(IntervalChangeMessage);
                if (IntervalChangeMessageJson != null) {
                    JSONObject parameters = IntervalChangeMessageJson.getJSONObject("parameters");

                    if (parameters != null) {
                        int backType = parameters.getInteger("BackType");

                        int backTypes = SPUtils.getInstance().getInt("backType");
                        if (backType == 0) {
                            // Interval is read as seconds and multiplied by 1000, so 45 becomes
                            // 45000 ms, before continuous location is stopped and the host starts
                            // uploading again.
                            long newInterval = parameters.getInteger("Interval").intValue() * 1000;
                            LogUtil.i(TAG, "onUploadCarLocation: newInterval--> " + newInterval);
                            MapUtil.getInstance().setInterval(newInterval);
                            MapUtil.getInstance().stopContinueLocation();
                            // getMainActivity is used without a null check here, so this branch
                            // expects the host to be a MainActivity.
                            getMainActivity().startUploadCarLocation();
                        } else if (backType == 1) {
                            MapUtil.getInstance().stopContinueLocation();

                            // 10分钟一次位置上报
                            MapUtil.getInstance().setInterval(10 * 60 * 1000L);
                            // The ten-minute interval is also stored through SPUtils under
                            // sp_key_erp_location_interval.
                            SPUtils.getInstance().put("sp_key_erp_location_interval", 10 * 60 * 1000L);
                        }
                    }
                }
            });
        }

        /**
         * 选择图片
         */
        @JavascriptInterface
        public void PhotoUpload(String callMobileData) {
            // After the storage permission check, reads the parameters and opens either a
            // nine-image gallery or the camera. These pickers use forResult with request codes 678
            // and 567, so their results arrive in the activity's result handling rather than in a
            // listener here.
            activity.runOnUiThread(() -> {


                showCheckPermissionDialog(getContext(), "获取相册需要存储权限",
                        () -> {
                            JSONObject callPhoneInfoJsonObject = (JSONObject) JSONObject.parse(callMobileData);
                            if (callPhoneInfoJsonObject != null) {
                                String callPhoneInfoParameter = callPhoneInfoJsonObject.getString("parameters");
                                if (!TextUtils.isEmpty(callPhoneInfoParameter)) {
                                    // parameters holds a JSON string, not an object, so it is
                                    // parsed a second time; albumSelection then chooses between
                                    // gallery and camera.
                                    JSONObject jsonObjectParameter = (JSONObject) JSONObject.parse(callPhoneInfoParameter);
                                    boolean userAlbum = jsonObjectParameter.getBoolean("albumSelection");
                                    if (userAlbum) {
                                        PictureSelector.create(getActivity())
                                                .openGallery(PictureMimeType.ofImage())
                                                .imageEngine(GlideEngine.createGlideEngine())
                                                .theme(R.style.picture_WeChat_style)//主题样式设置
                                                .isWeChatStyle(true)//是否开启微信图片选择风格
                                                .isWithVideoImage(false)//图片和视频是否可以同选,只在ofAll模式下有效
                                                .maxSelectNum(9)//最大图片选择数量 int
                                                .imageSpanCount(4)// 每行显示个数 int
                                                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                                                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//设置自定义缓存策略
                                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                                .isPreviewImage(true)// 是否可预览图片 true or false
                                                .isCamera(true)// 是否显示拍照按钮 true or false
                                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                                .isCompress(true)// 是否压缩 true or false
                                                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                                                .synOrAsy(true)//同步true或异步false 压缩
                                                .isGif(true)// 是否显示gif图片 true or false
                                                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验 true or false
                                                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                                                .setCircleStrokeWidth(3)// 设置圆形头部宽度
                                                .minimumCompressSize(100)// 图片小于多少kb后不压缩
                                                .forResult(REQUEST_CODE_CHOOSE_PHOTO_ALBUM);
                                    } else
                                        PictureSelector.create(getActivity())
                                                .openCamera(PictureMimeType.ofImage())
                                                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                                .maxSelectNum(9)// 最大图片选择数量 int
                                                .minSelectNum(1)// 最小选择数量 int
                                                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                                                .isPreviewImage(true)// 是否可预览图片 true or false
                                                .isCamera(true)// 是否显示拍照按钮 true or false
                                                .isCompress(true)// 是否压缩 true or false
                                                .compressQuality(60)// 图片压缩后输出质量 0~ 100
                                                .glideOverride(160, 160)// int glide 加载宽高
                                                .isOpenClickSound(true)// 是否开启点击声音 true or false
                                                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验 true or false
                                                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                                                .setCircleStrokeWidth(3)// 设置圆形头部宽度
                                                .minimumCompressSize(100)// 图片小于多少kb后不压缩
                                                .forResult(REQUEST_CODE_CHOOSE_PHOTO_CREAM);
                                }

                            }
                        }, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE);
            });
        }

        /**
         * 获取剪贴板内容
         */

        @JavascriptInterface
        public void GetPasteboardContent(String clipboardContent) {
            // The argument is not read. The clipboard is read 1000 ms after the call on a
            // main-thread Handler, and the text, escaped, goes to callback_GetPasteboardContent;
            // an empty clipboard gives an empty string.
            activity.runOnUiThread(() -> {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String clipboardText = getClipboardContent(context);
                        executeJSFunction("callback_GetPasteboardContent('" + escapeJsString(clipboardText) + "')");
                    }
                }, 1000L);

            });
        }

        /**
         * Reads the nested parameters and opens the picker without upload. When a watermark is
         * asked for (addWatermarkType not 0) and MapUtil holds no location yet, it first asks for
         * location permission; a denial shows a toast and the picker still opens.
         */
        @JavascriptInterface
        public void chooseMediaFile(String callMobileData) {
            activity.runOnUiThread(() -> {


                JSONObject callPhoneInfoJsonObject = (JSONObject) JSONObject.parse(callMobileData);
                if (callPhoneInfoJsonObject != null) {
                    String callPhoneInfoParameter = callPhoneInfoJsonObject.getString("parameters");
                    if (!TextUtils.isEmpty(callPhoneInfoParameter)) {
                        JSONObject jsonObjectParameter = (JSONObject) JSONObject.parse(callPhoneInfoParameter);
                        if (jsonObjectParameter.getIntValue("addWatermarkType") != 0) {
                            if (MapUtil.getInstance().getLocation() == null) {
                                XXPermissions.with(getMainActivity())
                                        .permission(Permission.ACCESS_FINE_LOCATION)
                                        .permission(Permission.ACCESS_COARSE_LOCATION)
                                        .request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                // With GPS off, the dialog appears until the user
                                                // has once chosen to open the settings
                                                // (isApplyGpsBtn); after that the picker opens
                                                // straight away. The left button also starts a
                                                // one-shot fix and opens the picker, so declining
                                                // GPS does not cancel the pick.
                                                if (!MapUtil.getInstance().checkGPSIsOpen(activity)) {
                                                    if (isApplyGpsBtn) {
                                                        MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                        chooseMediaFile(false, "", jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                    } else {
                                                        new ErpCommonDialog.Builder(activity)
                                                                .setDialogCancelable(false)
                                                                .setTitle("需要开启GPS")
                                                                .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法添加位置信息。")
                                                                .setLeftBtnText("取消")
                                                                .setRightBtnText("去开启")
                                                                .setLeftBtnClickListener(dialog -> {
                                                                    MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                                    chooseMediaFile(false,"",jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                                })
                                                                .setRightBtnClickListener(dialog -> {
                                                                    // The flag is raised before the settings screen
                                                                    // opens, so the next request skips the dialog
                                                                    // whether or not GPS was switched on.
                                                                    isApplyGpsBtn = true;
                                                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                    if (getMainActivity() != null) {
                                                                        getMainActivity().startActivityForResult(intent, GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE);
                                                                    }
                                                                })
                                                                .create()
                                                                .show();
                                                    }
                                                } else {
                                                    // startOnceLocation with a null listener requests a
                                                    // fix without waiting for it; the watermark code
                                                    // later reads whatever MapUtil.getLocation holds at
                                                    // that moment.
                                                    MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                    chooseMediaFile(false,"",jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                                showLongToast("您已拒绝【定位权限】，位置信息将无法获取");
                                                chooseMediaFile(false,"",jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                            }
                                        });
                            } else {
                                chooseMediaFile(false, "", jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                            }
                        } else {
                            chooseMediaFile(false, "", jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                        }
                    }

                }
            });
        }

        /**
         * Same flow as the string chooseMediaFile but the files are uploaded to object storage
         * with the "oss" configuration string. It needs the storage permission group first and
         * requests a location fix at once when none is cached.
         */
        @JavascriptInterface
        public void chooseFileHttpUpload(String callMobileData) {
            activity.runOnUiThread(() -> {


                showCheckPermissionDialog(getContext(), "获取文件需要存储权限",
                        () -> {
                            if (MapUtil.getInstance().getLocation() == null) {
                                MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                            }
                            JSONObject callPhoneInfoJsonObject = (JSONObject) JSONObject.parse(callMobileData);
                            if (callPhoneInfoJsonObject != null) {
                                String callPhoneInfoParameter = callPhoneInfoJsonObject.getString("parameters");
                                if (!TextUtils.isEmpty(callPhoneInfoParameter)) {
                                    JSONObject jsonObjectParameter = (JSONObject) JSONObject.parse(callPhoneInfoParameter);
                                    if (jsonObjectParameter.getIntValue("addWatermarkType") != 0) {
                                        if (MapUtil.getInstance().getLocation() == null) {
                                            XXPermissions.with(getMainActivity())
                                                    .permission(Permission.ACCESS_FINE_LOCATION)
                                                    .permission(Permission.ACCESS_COARSE_LOCATION)
                                                    .request(new OnPermissionCallback() {
                                                        @Override
                                                        public void onGranted(List<String> permissions, boolean all) {
                                                            if (!MapUtil.getInstance().checkGPSIsOpen(activity)) {
                                                                if (isApplyGpsBtn) {
                                                                    MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                                    chooseMediaFile(true, jsonObjectParameter.getString("oss"), jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                                } else {
                                                                    new ErpCommonDialog.Builder(activity)
                                                                            .setDialogCancelable(false)
                                                                            .setTitle("需要开启GPS")
                                                                            .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法添加位置信息。")
                                                                            .setLeftBtnText("取消")
                                                                            .setRightBtnText("去开启")
                                                                            .setLeftBtnClickListener(dialog -> {
                                                                                MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                                                chooseMediaFile(true, jsonObjectParameter.getString("oss"), jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                                            })
                                                                            .setRightBtnClickListener(dialog -> {
                                                                                isApplyGpsBtn = true;
                                                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                                if (getMainActivity() != null) {
                                                                                    getMainActivity().startActivityForResult(intent, GPS_SCAN_TO_CHECK_WORK_ATTENDANCE_REQUEST_CODE);
                                                                                }
                                                                            })
                                                                            .create()
                                                                            .show();
                                                                }
                                                            } else {
                                                                MapUtil.getInstance().startOnceLocation(getMainActivity(), null);
                                                                chooseMediaFile(true, jsonObjectParameter.getString("oss"), jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                            }
                                                        }

                                                        @Override
                                                        public void onDenied(List<String> permissions, boolean never) {
                                                            showLongToast("您已拒绝【定位权限】，位置信息将无法获取");
                                                            chooseMediaFile(true, jsonObjectParameter.getString("oss"), jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                                        }
                                                    });
                                        } else {
                                            chooseMediaFile(true, jsonObjectParameter.getString("oss"), jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                        }
                                    } else {
                                        chooseMediaFile(true, jsonObjectParameter.getString("oss"), jsonObjectParameter.getIntValue("maxNum"), jsonObjectParameter.getIntValue("fileType"), jsonObjectParameter.getBoolean("albumSelection"), jsonObjectParameter.getBoolean("showCameraBtn"), jsonObjectParameter.getIntValue("videoMaxSecond"), jsonObjectParameter.getIntValue("addWatermarkType"), jsonObjectParameter.getString("watermarkInfo"));
                                    }
                                }

                            }
                        }, com.hjq.permissions.Permission.Group.STORAGE);
            });
        }

        /**
         * Also exposed to the page. fileType 0 offers images and videos, 2 only videos, any other
         * value only images; maxNum bounds both counts. With videoMaxSecond 0 the gallery shows
         * videos up to 16 s and records 15 s; with 30 it shows up to 31 s and records 30 s. A
         * cancel does nothing, so the page receives no callback.
         */
        @JavascriptInterface
        public void chooseMediaFile(boolean httpUpload, String httpConfig, int maxNum, int fileType, boolean albumselection, boolean showCameraBtn, int videoMaxSecond, int addWatermarkType, String watermarkInfo) {

            // albumselection chooses between the gallery, where showCameraBtn controls the camera
            // tile, and direct camera capture.
            if (albumselection) {
                PictureSelector.create(getActivity())
                        .openGallery(fileType == 0 ? PictureMimeType.ofAll() : (fileType == 2 ? PictureMimeType.ofVideo() : PictureMimeType.ofImage()))
                        .imageEngine(GlideEngine.createGlideEngine())
                        .theme(R.style.picture_WeChat_style)//主题样式设置
                        .isWeChatStyle(true)//是否开启微信图片选择风格
                        .isWithVideoImage(true)//图片和视频是否可以同选,只在ofAll模式下有效
                        .maxSelectNum(maxNum)//最大图片选择数量 int
                        .maxVideoSelectNum(maxNum) // 视频最大选择数量
                        .imageSpanCount(4)// 每行显示个数 int
                        .videoMaxSecond(videoMaxSecond == 0 ? 16 : videoMaxSecond + 1)// 显示多少秒以内的视频
                        .recordVideoSecond(videoMaxSecond == 0 ? 15 : videoMaxSecond)
                        .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())//设置自定义缓存策略
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isPreviewImage(true)// 是否可预览图片 true or false
                        .isCamera(showCameraBtn)// 是否显示拍照按钮 true or false
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .isCompress(true)// 是否压缩 true or false
                        .compressQuality(80)// 图片压缩后输出质量 0~ 100
                        .synOrAsy(true)//同步true或异步false 压缩
                        .isGif(false)// 是否显示gif图片 true or false
                        .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验 true or false
                        .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                        .setCircleStrokeWidth(3)// 设置圆形头部宽度
                        .minimumCompressSize(100)// 图片小于多少kb后不压缩
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // The watermark settings arrive as a JSON string; a parse failure
                                // is printed and treated like no settings. The font size is copied
                                // into the static fontSize, 0 when absent, before any drawing
                                // reads it.
                                WatermarkInfo watermarkInfoObj = null;
                                if (!TextUtils.isEmpty(watermarkInfo)) {
                                    Gson gson = new Gson();
                                    try {
                                        watermarkInfoObj = gson.fromJson(watermarkInfo, WatermarkInfo.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (watermarkInfoObj != null) {
                                    fontSize = watermarkInfoObj.getFontSize();
                                } else {
                                    fontSize = 0;
                                }

                                // From the gallery only addWatermarkType 2 adds a watermark, while
                                // the camera branch adds one for any non-zero type.
                                boolean addWaterMark = addWatermarkType == 2;
                                // Uploads go to chooseMediaFileHttp, chooseVideoHttp or
                                // choosePicHttp, and replies without upload go to
                                // chooseMediaFileResult, chooseVideoResult or choosePicResult, for
                                // fileType 0, 2 or any other value.
                                if (httpUpload) {
                                    if (fileType == 0) {
                                        chooseMediaFileHttp(result, fileType, addWaterMark, watermarkInfoObj, httpConfig);
                                    } else if (fileType == 2) {
                                        chooseVideoHttp(result, fileType, addWaterMark, watermarkInfoObj, httpConfig);
                                    } else {
                                        choosePicHttp(result, fileType, addWaterMark, watermarkInfoObj, httpConfig);
                                    }
                                } else {
                                    if (fileType == 0) {
                                        chooseMediaFileResult(result, addWaterMark, watermarkInfoObj);
                                    } else if (fileType == 2) {
                                        chooseVideoResult(result, addWaterMark, watermarkInfoObj);
                                    } else {
                                        choosePicResult(result, addWaterMark, watermarkInfoObj);
                                    }

                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

            } else
                PictureSelector.create(getActivity())
                        .openCamera(fileType == 0 ? PictureMimeType.ofAll() : (fileType == 2 ? PictureMimeType.ofVideo() : PictureMimeType.ofImage()))
                        .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .maxSelectNum(maxNum)// 最大图片选择数量 int
                        .maxVideoSelectNum(maxNum) // 视频最大选择数量
                        .minSelectNum(1)// 最小选择数量 int
                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                        .isPreviewImage(true)// 是否可预览图片 true or false
                        .isCamera(showCameraBtn)// 是否显示拍照按钮 true or false
                        .videoMaxSecond(videoMaxSecond == 0 ? 16 : videoMaxSecond + 1)// 显示多少秒以内的视频
                        .recordVideoSecond(videoMaxSecond == 0 ? 15 : videoMaxSecond)
                        .isCompress(true)// 是否压缩 true or false
                        .compressQuality(60)// 图片压缩后输出质量 0~ 100
                        .glideOverride(160, 160)// int glide 加载宽高
                        .isOpenClickSound(true)// 是否开启点击声音 true or false
                        .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验 true or false
                        .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                        .setCircleStrokeWidth(3)// 设置圆形头部宽度
                        .minimumCompressSize(100)// 图片小于多少kb后不压缩
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                WatermarkInfo watermarkInfoObj = null;
                                if (!TextUtils.isEmpty(watermarkInfo)) {
                                    Gson gson = new Gson();
                                    try {
                                        watermarkInfoObj = gson.fromJson(watermarkInfo, WatermarkInfo.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (watermarkInfoObj != null) {
                                    fontSize = watermarkInfoObj.getFontSize();
                                } else {
                                    fontSize = 0;
                                }

                                // In the camera branch any non-zero addWatermarkType adds a
                                // watermark.
                                boolean addWaterMark = addWatermarkType != 0;
                                if (httpUpload) {
                                    if (fileType == 0) {
                                        chooseMediaFileHttp(result, fileType, addWaterMark, watermarkInfoObj, httpConfig);
                                    } else if (fileType == 2) {
                                        chooseVideoHttp(result, fileType, addWaterMark, watermarkInfoObj, httpConfig);
                                    } else {
                                        choosePicHttp(result, fileType, addWaterMark, watermarkInfoObj, httpConfig);
                                    }
                                } else {
                                    if (fileType == 0) {
                                        chooseMediaFileResult(result, addWaterMark, watermarkInfoObj);
                                    } else if (fileType == 2) {
                                        chooseVideoResult(result, addWaterMark, watermarkInfoObj);
                                    } else {
                                        choosePicResult(result, addWaterMark, watermarkInfoObj);
                                    }

                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
        }


        @JavascriptInterface
        public void reloadWebView() {
            // The page's reload request clears cookies and reloads the page through remove.
            activity.runOnUiThread(() -> {
                LogUtil.i(TAG, "reloadWebView: ");
                remove();
            });
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        public void jyLogout() {
            // Logs out on the UI thread through onLogout.
            activity.runOnUiThread(BaseWebViewFragment.this::onLogout);
        }

    }

    // 切换到页面给出的组织，与“我的”页切换组织相同：切换成功后更新用户信息，再刷新各页面
    private void switchTenant(String tenantId) {
        // The organization list is refreshed before searching, and the last entry whose tenant id
        // equals the given one is used; with no match, null is passed to switchOrganization. After
        // a successful switch the user info is fetched again through UserInfoApi, stored, and the
        // host is told; a failed fetch is ignored.
        SwitchOrganizationUtil switchOrganizationUtil = SwitchOrganizationUtil.getInstance();
        switchOrganizationUtil.init(activity);
        switchOrganizationUtil.refreshTempOrganization();
        Organization targetOrganization = null;
        for (Organization organization : switchOrganizationUtil.getAllOrganizations()) {
            if (TextUtils.equals(organization.getTenantId(), tenantId)) {
                targetOrganization = organization;
            }
        }
        switchOrganizationUtil.switchOrganization(targetOrganization, new SwitchOrganizationUtil.OnSwitchOrganizationListener() {
            @Override
            public void onSuccess() {
                showShortToast("切换组织成功！");
                EasyHttp.get(activity).api(new UserInfoApi()).request(new OnHttpListener<TokenPayload>() {
                    @Override
                    public void onHttpSuccess(TokenPayload result) {
                        LoginUtil.getInstance().updateErpUserInfoTemp(null, result);
                        LoginUtil.getInstance().putUserInfo(result);
                        if (getMainActivity() != null) {
                            getMainActivity().onSwitchOrganizationSuccess();
                        }
                    }

                    @Override
                    public void onHttpFail(Exception e) {
                    }
                });
            }

            @Override
            public void onFailed(String errorMsg) {
                showLongToast(errorMsg);
            }
        });
    }

    /**
     * Builds a one-item team list tagged with the contract id and sends it to
     * callback_GetTeamsListInfo; a result without a team shows a toast instead.
     */
    private void onCreateTeamSuccess(CreateTeamResult result, String contractId) {
        Team team = result.getTeam();
        if (team == null) {
            showLongToast("创建群组发生异常，请稍后再试");
            return;
        }
        ErpTeamsList erpTeamsList = new ErpTeamsList();
        ArrayList<ErpTeamsList.TeamsBean> erpTeamList = new ArrayList<>();
        ErpTeamsList.TeamsBean erpTeams = new ErpTeamsList.TeamsBean();
        erpTeams.setTeamid(team.getId());
        erpTeams.setTeamName(team.getName());
        erpTeams.setMemberNumber(team.getMemberCount() + "");
        erpTeams.setType("1");
        erpTeams.setContractId(contractId);
        erpTeamList.add(erpTeams);
        erpTeamsList.setTeams(erpTeamList);

        String erpTeamsListJsonStr = JSONObject.toJSONString(erpTeamsList);

        LogUtil.i(TAG, "onSuccess: erpTeamsListJsonStr--> " + erpTeamsListJsonStr);
        executeJSFunction("callback_GetTeamsListInfo('" + erpTeamsListJsonStr + "')");
    }

    /**
     * Sends the new group as a one-item list with its id, name, member count, type "1" and the
     * contract id, in the same callback_GetTeamsListInfo format the team query uses.
     */
    private void onCreateGroupHxSuccess(EMGroup result, String contractId) {

        ErpTeamsList erpTeamsList = new ErpTeamsList();
        ArrayList<ErpTeamsList.TeamsBean> erpTeamList = new ArrayList<>();
        ErpTeamsList.TeamsBean erpTeams = new ErpTeamsList.TeamsBean();
        erpTeams.setTeamid(result.getGroupId());
        erpTeams.setTeamName(result.getGroupName());
        erpTeams.setMemberNumber(result.getMemberCount() + "");
        erpTeams.setType("1");
        erpTeams.setContractId(contractId);
        erpTeamList.add(erpTeams);
        erpTeamsList.setTeams(erpTeamList);

        String erpTeamsListJsonStr = JSONObject.toJSONString(erpTeamsList);

        LogUtil.i(TAG, "onSuccess: erpTeamsListJsonStr--> " + erpTeamsListJsonStr);
        executeJSFunction("callback_GetTeamsListInfo('" + erpTeamsListJsonStr + "')");
    }

    // 退出登录
    private void onLogout() {
        // Calls the logout endpoint with the current access token; success and failure both
        // continue to toLogout, so the local logout happens even when the server call fails. The
        // subscription is kept in mDisposables with the fragment's other requests.
        Disposable disposable = mNetWorkRequestManager
                .getJsonRequest()
                .logout(mErpUserInfoTemp.getAccessToken())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                            toLogout();
                        },
                        new HttpHelper.HttpErrorConsumer(s -> {
                            toLogout();

                        })
                );

        mDisposables.add(disposable);
    }

    private void toLogout() {
        // Logs out of the chat client with unbind set to true; its callbacks arrive later, so the
        // local data is cleared and the login screen opened without waiting for them.
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                DemoHelper.getInstance().setAutoLogin(false);
            }

            @Override
            public void onError(int code, String error) {
                showLongToast(code + " " + error);
            }

        });

        // 清除用户的本地数据
        LoginUtil.getInstance().clearUserInfo();

        LoginPwdActivity.actionStart(activity);

        // ActivityStackUtil is asked to finish the activities except the login screen, so back
        // does not lead into the logged-out session.
        ActivityStackUtil.getInstance().finishAllActivitiesExceptByClass(LoginPwdActivity.class);
    }

    /**
     * With a watermark, a worker thread decodes each picked image, draws the text lines onto it,
     * saves it as a JPEG and then starts the upload on the UI thread; without one the original
     * files are uploaded. The loading cover shown here is hidden by uploadFileHttp.
     */
    private void choosePicHttp(List<LocalMedia> result, int fileType, boolean addWaterMark, WatermarkInfo waterMarkBean, String httpConfig) {
        getMainActivity().showLoadingCover("正在处理");


        if (addWaterMark) {
            List<File> fileList = new ArrayList<>();

            new Thread(() -> {

                for (int i = 0; i < result.size(); i++) {
                    BDLocation bdLocation = MapUtil.getInstance().getLocation();
                    List<String> compressInfoList = new ArrayList<>();
                    String driverTextColor = "#D9D1C0";
                    // Without settings the lines are time, coordinates and the address string;
                    // with settings they are the extra text, a time formatted with the given
                    // SimpleDateFormat pattern, then address and coordinates if enabled. Lines are
                    // drawn bottom-up, so the first list entry ends up on top.
                    if (waterMarkBean == null) {
                        compressInfoList.add("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                                .format(new Date(System.currentTimeMillis())));
                        if (bdLocation != null) {
                            compressInfoList.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());

                            compressInfoList.add("位置：" + bdLocation.getAddrStr());
                        }
                    } else {
                        // An invalid time pattern throws from SimpleDateFormat; the catch shows a
                        // toast and hides the cover, but the lines gathered so far are still drawn
                        // and the upload continues.
                        try {
                            if (!TextUtils.isEmpty(waterMarkBean.getColor())) {
                                driverTextColor = waterMarkBean.getColor();
                            }
                            if (!TextUtils.isEmpty(waterMarkBean.getOtherInfo())) {
                                compressInfoList.add(waterMarkBean.getOtherInfo());
                            }
                            if (!TextUtils.isEmpty(waterMarkBean.getTime())) {
                                compressInfoList.add("时间：" + new SimpleDateFormat(waterMarkBean.getTime())
                                        .format(new Date(System.currentTimeMillis())));
                            }
                            if (bdLocation != null) {
                                if (waterMarkBean.isAddress()) {
                                    compressInfoList.add("位置：" + bdLocation.getAddress());
                                }
                                if (waterMarkBean.isCoordinate()) {

                                    compressInfoList.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                                }
                            }
                        } catch (Exception e) {
                            getMainActivity().runOnUiThread(() -> {
                                getMainActivity().hideLoadingCover("");
                                showLongToast("水印信息异常");
                            });

                            e.printStackTrace();
                        }
                    }
                    Bitmap bitmap1 = BitmapFactory.decodeFile(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath());
                    Bitmap bitmap = addWaterMark(activity, bitmap1, compressInfoList, driverTextColor);
                    File bitmapFile = bitmapToFile(bitmap);
                    fileList.add(bitmapFile);
                }
                // The upload starts only after every image has been drawn and saved.
                getMainActivity().runOnUiThread(() -> uploadFileHttp(fileList, fileType, httpConfig));

            }).start();

        } else {

            List<File> fileList = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                fileList.add(new File(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath()));
            }
            getMainActivity().runOnUiThread(() -> uploadFileHttp(fileList, fileType, httpConfig));
        }

    }

    /**
     * With a watermark the videos are processed one after another by uploadWaterMrakVideoHttpFor;
     * without one, a worker thread halves each video with scaleVideo and then uploads the
     * resulting files.
     */
    private void chooseVideoHttp(List<LocalMedia> result, int fileType, boolean addWaterMark, WatermarkInfo waterMarkBean, String httpConfig) {

        if (addWaterMark) {
            uploadWaterMrakVideoHttpFor(result, waterMarkBean, httpConfig, fileType, new ArrayList<>());
        } else {
            List<File> fileList = new ArrayList<>();
            getMainActivity().showLoadingCover("正在上传");
            new Thread(() -> {
                for (int i = 0; i < result.size(); i++) {
                    String outPath = scaleVideo(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath(), result.get(i).getFileName());
                    fileList.add(new File(outPath));
                }
                getMainActivity().runOnUiThread(() -> uploadFileHttp(fileList, fileType, httpConfig));

            }).start();
        }


    }

    /**
     * Mixed images and videos are handled one item at a time by uploadMediaHttpFor, starting with
     * an empty file list.
     */
    private void chooseMediaFileHttp(List<LocalMedia> result, int fileType, boolean addWaterMark, WatermarkInfo waterMarkBean, String httpConfig) {
        uploadMediaHttpFor(result, waterMarkBean, httpConfig, fileType, new ArrayList<>(), addWaterMark);

    }

    /**
     * Uploads every file with the STS credentials from httpConfig, naming each object a random
     * UUID plus the original extension, so clip.mp4 becomes <uuid>.mp4. Successes arrive on the UI
     * thread and are collected in mediaList; once their count equals the number of files, the list
     * goes to callback_HttpFileUpload as JSON in completion order. A failure hides the cover and
     * shows a toast.
     */
    private void uploadFileHttp(List<File> fileList, int fileType, String httpConfig) {
        try {
            if (TextUtils.isEmpty(httpConfig)) {
                getMainActivity().hideLoadingCover("");
                showLongToast("oss文件服务器配置有误");
                return;
            }
            if (fileList == null || fileList.size() == 0) {
                showLongToast("oss文件上传失败，请重试");
                return;
            }
            String[] allFilePathArray = new String[fileList.size()];
            // 上一次上传若有文件失败，它已上传的文件还留在列表里
            mediaList.clear();

            // httpConfig is parsed as OssFileConfig JSON whose stsToken holds the key id, secret,
            // security token and bucket; its key value is passed to each upload.
            OssFileConfig ossFileConfig = new Gson().fromJson(httpConfig, OssFileConfig.class);
            OssFileConfig.UploadParam uploadParam = ossFileConfig.getStsToken();
            for (int i = 0; i < fileList.size(); i++) {
                // A name without a dot makes lastIndexOf return -1 and substring throw; the outer
                // catch then hides the cover and shows the retry toast.
                String ossFileName = UUID.randomUUID().toString() + fileList.get(i).getName().substring(fileList.get(i).getName().lastIndexOf("."));
                int finalI = i;
                // OssManager is initialised with the same credentials before each file's upload
                // starts.
                OssManager.getInstance().init(uploadParam.getAccessKeyId(), uploadParam.getAccessKeySecret(), uploadParam.getSecurityToken(), uploadParam.getBucket()).upload(OssManager.bucketName, ossFileName, fileList.get(i).getPath(), ossFileConfig.getKey(), new OssManager.OnPushStateListener() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        getMainActivity().runOnUiThread(() -> {
                            // The loading cover is hidden on the first success, not after the last
                            // file.
                            getMainActivity().hideLoadingCover("");
                            allFilePathArray[finalI] = request.getObjectKey();
                            mediaList.add(new OssUploadBean(request.getObjectKey(), ossFileName, String.valueOf(fileList.get(finalI).length()), getMimeType(fileList.get(finalI))));
                            // Completion is counted by list size, so the reply is sent only when
                            // every file has succeeded; one failed file leaves the page without a
                            // callback_HttpFileUpload call.
                            if (mediaList.size() == fileList.size()) {
                                String s = new Gson().toJson(mediaList);
                                executeJSFunction("callback_HttpFileUpload('" + s + "')");
                                mediaList.clear();
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        getMainActivity().runOnUiThread(() -> {
                            getMainActivity().hideLoadingCover("");
                            // The toast text includes the request and both exceptions as strings.
                            showLongToast("上传失败" + request + clientException + serviceException);
                        });
                    }

                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions while parsing the configuration or starting uploads end here with a
            // toast.
            e.printStackTrace();
            getMainActivity().hideLoadingCover("");
            showLongToast("oss文件上传失败，请重试");
        }

    }

    /**
     * Collects one OssUploadBean per finished upload; it is read and changed inside runOnUiThread
     * blocks and in uploadFileHttp, which every caller shown starts on the UI thread.
     */
    private List<OssUploadBean> mediaList = new ArrayList<>();

    /**
     * Looks the content type up from the file name's extension in the URLConnection table, so
     * photo.jpg gives image/jpeg; an unknown extension gives null.
     */
    public static String getMimeType(File file) {
        FileNameMap map = URLConnection.getFileNameMap();
        return map.getContentTypeFor(file.getName());
    }

    /**
     * 获取剪贴板内容
     */
    public static String getClipboardContent(Context context) {
        // Returns the text of the first clip item; an empty clipboard or an item without text
        // returns an empty string.
        String clipboardContent = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (null != clip && clip.getItemCount() > 0) {
            // 从数据集中获取（粘贴）第一条文本数据
            ClipData.Item item = clip.getItemAt(0);
            if (null != item && item.getText() != null) {
                clipboardContent = item.getText().toString();//得到剪切板的文本内容
            }

        }
        return clipboardContent;
    }

    /**
     * Replies to callback_PhotoUpload with data URIs joined by "&", such as
     * "data:image/jpeg;base64,AAA&data:image/png;base64,BBB". With a watermark the images are
     * drawn on a worker thread and encoded by Base64BitmapUtil; without one each file is read
     * whole and encoded on the calling thread.
     */
    public void choosePicResult(List<LocalMedia> result, boolean addWaterMark, WatermarkInfo watermarkInfo) {
        if (addWaterMark) {
            StringBuilder data1 = new StringBuilder();

            getMainActivity().showLoadingCover("正在上传");

            new Thread(() -> {
                for (int i = 0; i < result.size(); i++) {
                    BDLocation bdLocation = MapUtil.getInstance().getLocation();
                    List<String> compressInfoList = new ArrayList<>();
                    String driverTextColor = "#D9D1C0";
                    if (watermarkInfo == null) {
                        compressInfoList.add("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                                .format(new Date(System.currentTimeMillis())));
                        if (bdLocation != null) {
                            compressInfoList.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());

                            compressInfoList.add("位置：" + bdLocation.getAddress());
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                                driverTextColor = watermarkInfo.getColor();
                            }
                            if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                                compressInfoList.add(watermarkInfo.getOtherInfo());
                            }
                            if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                                compressInfoList.add("时间：" + new SimpleDateFormat(watermarkInfo.getTime())
                                        .format(new Date(System.currentTimeMillis())));
                            }
                            if (bdLocation != null) {
                                if (watermarkInfo.isAddress()) {
                                    compressInfoList.add("位置：" + bdLocation.getAddress());
                                }
                                if (watermarkInfo.isCoordinate()) {

                                    compressInfoList.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                                }
                            }
                        } catch (Exception e) {
                            getMainActivity().runOnUiThread(() -> {
                                showLongToast("水印信息异常");
                            });

                            e.printStackTrace();
                        }
                    }
                    Bitmap bitmap1 = BitmapFactory.decodeFile(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath());
                    Bitmap bitmap = addWaterMark(activity, bitmap1, compressInfoList, driverTextColor);
                    String data = "data:" + result.get(i).getMimeType() + ";base64," + Base64BitmapUtil.bitmapToBase64(bitmap);
                    // The separator goes before every entry after the first, so a single image
                    // produces no "&".
                    if (!TextUtils.isEmpty(data1.toString())) {
                        data = "&" + data;
                    }
                    data1.append(data);
                }
                getMainActivity().runOnUiThread(() -> {
                    executeJSFunction("callback_PhotoUpload('" + data1 + "')");
                    getMainActivity().hideLoadingCover("");
                });
            }).start();

        } else {
            StringBuilder data1 = new StringBuilder();

            for (int i = 0; i < result.size(); i++) {
                File file = new File(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath());
                // The file length is cast to int and read in one call into a buffer of that size;
                // the encode, decode, encode sequence yields the same Base64 text as encoding the
                // bytes once, kept on one line by NO_WRAP.
                int length = (int) file.length();
                byte[] bs = new byte[length];
                try {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    bis.read(bs, 0, length);
                    bis.close();
                } catch (Exception e) {
                    LogUtils.e("base64 文件转byte64", e);
                }

                byte[] data0 = Base64.decodeBase64(Base64.encodeBase64(bs));
                String data = "data:" + result.get(i).getMimeType() + ";base64," + android.util.Base64.encodeToString(data0, android.util.Base64.NO_WRAP);
                if (!TextUtils.isEmpty(data1.toString())) {
                    data = "&" + data;
                }
                data1.append(data);
            }

            executeJSFunction("callback_PhotoUpload('" + data1 + "')");
        }


    }

    /**
     * With a watermark the work moves to uploadWaterMrakVideo; otherwise a worker thread halves
     * each video, Base64-encodes it and sends all entries joined by "&" to callback_VideoUpload.
     */
    public void chooseVideoResult(List<LocalMedia> result, boolean addWaterMark, WatermarkInfo watermarkInfo) {
        if (addWaterMark) {
            uploadWaterMrakVideo(result, watermarkInfo);
        } else {
            getMainActivity().showLoadingCover("正在上传");
            StringBuilder data1 = new StringBuilder();

            new Thread(() -> {
                for (int i = 0; i < result.size(); i++) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    try {

                        InputStream is = new FileInputStream(scaleVideo(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath(), result.get(i).getFileName()));
                        // The file is read in 3 MiB chunks and each chunk is encoded on its own. 3
                        // × 1024 × 1024 = 3,145,728 bytes is divisible by 3, so full chunks encode
                        // without padding and their concatenation equals the encoding of the whole
                        // file, with any "=" padding only in the final short chunk.
                        byte[] valuex = new byte[3 * 1024 * 1024];
                        int len = 0;
                        while ((len = is.read(valuex)) != -1) {
                            if (len != valuex.length) {
                                // A short read is trimmed with Arrays.copyOf so bytes left in the
                                // buffer from the previous read are not encoded.
                                byte[] result3 = Arrays.copyOf(valuex, len);
                                byte[] newbuff = Base64.encodeBase64(result3);
                                os.write(newbuff, 0, newbuff.length);
                            } else {
                                byte[] newbuff = Base64.encodeBase64(valuex);
                                os.write(newbuff, 0, newbuff.length);
                            }
                            os.flush();
                        }
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The same "&"-joined data URI format as choosePicResult, using the picker's
                    // mime type.
                    String data = TextUtils.isEmpty(data1.toString()) ? "data:" + result.get(i).getMimeType() + ";base64," + os.toString() : "&" + "data:" + result.get(i).getMimeType() + ";base64," + os.toString();
                    data1.append(data);
                }

                getMainActivity().runOnUiThread(() -> {
                    executeJSFunction("callback_VideoUpload('" + data1 + "')");
                    getMainActivity().hideLoadingCover("");
                });

            }).start();


        }

    }

    /**
     * For each video, on a worker thread: halve it, render the watermark text to a PNG, then start
     * FFmpeg from the UI thread to overlay that PNG. Each finished output is Base64-encoded and
     * appended; when the number of finished videos equals the number picked, the joined data goes
     * to callback_VideoUpload. Entries follow the order in which FFmpeg finishes.
     */
    private void uploadWaterMrakVideo(List<LocalMedia> result, WatermarkInfo watermarkInfo) {

        getMainActivity().showLoadingCover("正在处理");
        StringBuilder data1 = new StringBuilder();
        List<String> list = new ArrayList<>();

        new Thread(() -> {
            for (int i = 0; i < result.size(); i++) {
                String outPath = scaleVideo(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath(), result.get(i).getFileName());
                long currentTime = System.currentTimeMillis();

                // The text image and the output video are both named after currentTimeMillis, as
                // txt_<millis>.png and watermark_<millis>.mp4, in the folders FileUtils returns.
                String root = FileUtils.getFilePath(getMainActivity()) + "/";//获取保存路径
                String filename = root + "txt_" + currentTime + ".png"; //水印文字图片
                File f = new File(filename);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                f.getParentFile().mkdirs();

                String videoPath = FileUtils.getVideoFilePath(getMainActivity()) + "/";//获取保存路径
                String videoFileName = videoPath + "watermark_" + currentTime + ".mp4"; //最终生成的水印mp4名称
                File videoFile = new File(videoFileName);
                if (!videoFile.exists()) {
                    try {
                        videoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                videoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                // Unlike the image paths, the text here is one string with "\n" after each line,
                // because textToPicture lays it out in a single TextView.
                StringBuilder compressInfoList = new StringBuilder();
                String driverTextColor = "#D9D1C0";
                if (watermarkInfo == null) {
                    compressInfoList.append("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                            .format(new Date(System.currentTimeMillis())) + "\n");
                    if (bdLocation != null) {
                        compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");

                        compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                            driverTextColor = watermarkInfo.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                            compressInfoList.append(watermarkInfo.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                            compressInfoList.append("时间：" + new SimpleDateFormat(watermarkInfo.getTime())
                                    .format(new Date(System.currentTimeMillis())) + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkInfo.isAddress()) {
                                compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                            }
                            if (watermarkInfo.isCoordinate()) {

                                compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        // On a watermark-settings error the cover is hidden and the toast is
                        // posted to the UI thread; the text built so far is still rendered.
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });

                        e.printStackTrace();
                    }
                }

                // FFmpeg is started only when the text image was written; the subscriber's
                // onFinish reads the result back.
                if (textToPicture(f.getAbsolutePath(), compressInfoList.toString(), getMainActivity(), driverTextColor)) {
                    int finalI = i;
                    getMainActivity().runOnUiThread(() -> {

                        try {
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            String videoSavePath = videoFile.getPath();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(outPath, f.getAbsolutePath(), "" + videoFile.getPath(), result.get(finalI).getWidth(), result.get(finalI).getHeight()))
                                    .subscribe(new RxFFmpegSubscriber() {

                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            // The watermarked output is read back and encoded in 3
                                            // MiB chunks the same way as in chooseVideoResult.
                                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                                            try {
                                                InputStream is = new FileInputStream(videoSavePath);
                                                byte[] value = new byte[3 * 1024 * 1024];
                                                int len = 0;
                                                while ((len = is.read(value)) != -1) {
                                                    if (len != value.length) {
                                                        byte[] result3 = Arrays.copyOf(value, len);
                                                        byte[] newbuff = Base64.encodeBase64(result3);
                                                        os.write(newbuff, 0, newbuff.length);

                                                    } else {
                                                        byte[] newbuff = Base64.encodeBase64(value);
                                                        os.write(newbuff, 0, newbuff.length);
                                                    }
                                                    os.flush();
                                                }
                                                is.close();
                                                String data = TextUtils.isEmpty(data1.toString()) ? "data:" + result.get(finalI).getMimeType() + ";base64," + os.toString() : "&" + "data:" + result.get(finalI).getMimeType() + ";base64," + os.toString();
                                                data1.append(data);
                                                // list counts finished videos; when its size reaches
                                                // result.size() every video has been appended and
                                                // the reply is sent.
                                                list.add(finalI + "");
                                                if (list.size() == result.size()) {
                                                    getMainActivity().runOnUiThread(() -> {
                                                        executeJSFunction("callback_VideoUpload('" + data1 + "')");
                                                        getMainActivity().hideLoadingCover("");
                                                    });
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {

                                            // Progress above 0 is shown on the loading cover as a
                                            // percentage.
                                            if (progress > 0) {

                                                getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                            }


                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast("" + message);

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }

                    });
                }

            }
        }).start();

    }

    /**
     * Same sequence as uploadWaterMrakVideo, but finished files are collected and handed to
     * uploadFileHttp once all are done.
     */
    private void uploadWaterMrakVideoHttp(List<LocalMedia> result, WatermarkInfo watermarkInfo, String httpConfig, int fileType) {

        getMainActivity().showLoadingCover("正在处理");
        List<String> list = new ArrayList<>();
        List<File> fileList = new ArrayList<>();
        new Thread(() -> {
            for (int i = 0; i < result.size(); i++) {
                String outPath = scaleVideo(TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath(), result.get(i).getFileName());
                long currentTime = System.currentTimeMillis();

                String root = FileUtils.getFilePath(getMainActivity()) + "/";//获取保存路径
                String filename = root + "txt_" + currentTime + ".png"; //水印文字图片
                File f = new File(filename);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                f.getParentFile().mkdirs();

                String videoPath = FileUtils.getVideoFilePath(getMainActivity()) + "/";//获取保存路径
                String videoFileName = videoPath + "watermark_" + currentTime + ".mp4"; //最终生成的水印mp4名称
                File videoFile = new File(videoFileName);
                if (!videoFile.exists()) {
                    try {
                        videoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                videoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                StringBuilder compressInfoList = new StringBuilder();
                String driverTextColor = "#D9D1C0";
                if (watermarkInfo == null) {
                    compressInfoList.append("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                            .format(new Date(System.currentTimeMillis())));
                    if (bdLocation != null) {
                        compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());

                        compressInfoList.append("位置：" + bdLocation.getAddress());
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                            driverTextColor = watermarkInfo.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                            compressInfoList.append(watermarkInfo.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                            compressInfoList.append("时间：" + new SimpleDateFormat(watermarkInfo.getTime())
                                    .format(new Date(System.currentTimeMillis())) + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkInfo.isAddress()) {
                                compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                            }
                            if (watermarkInfo.isCoordinate()) {

                                compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });

                        e.printStackTrace();
                    }
                }

                if (textToPicture(f.getAbsolutePath(), compressInfoList.toString(), getMainActivity(), driverTextColor)) {
                    int finalI = i;
                    getMainActivity().runOnUiThread(() -> {

                        try {
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            String videoSavePath = videoFile.getPath();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(outPath, f.getAbsolutePath(), "" + videoFile.getPath(), result.get(finalI).getWidth(), result.get(finalI).getHeight()))
                                    .subscribe(new RxFFmpegSubscriber() {

                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            // Finished outputs are added to fileList in completion
                                            // order.
                                            fileList.add(new File(videoSavePath));
                                            list.add(finalI + "");
                                            if (list.size() == result.size()) {
                                                getMainActivity().runOnUiThread(() -> {

                                                    uploadFileHttp(fileList, fileType, httpConfig);

                                                });
                                            }

                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            // Progress appears on the cover only when a single
                                            // video was picked.
                                            if (result.size() == 1) {

                                                if (progress > 0) {

                                                    getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                                }
                                            }

                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast("" + message);

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }

                    });
                }

            }
        }).start();

    }

    /**
     * Handles the first video of result, then removes it and calls itself on the UI thread for the
     * rest, so only one FFmpeg run is active at a time and the caller's list is changed in place.
     * With three videos, the list has two left after the first finishes and one after the second;
     * when the last finishes, files holds three outputs and uploadFileHttp starts.
     */
    private void uploadWaterMrakVideoHttpFor(List<LocalMedia> result, WatermarkInfo watermarkInfo, String httpConfig, int fileType, List<File> files) {
        getMainActivity().showLoadingCover("正在处理");

        new Thread(() -> {
            // result must not be empty, since its first element is read without a check.
            String outPath = scaleVideo(TextUtils.isEmpty(result.get(0).getRealPath()) ? result.get(0).getPath() : result.get(0).getRealPath(), result.get(0).getFileName());
            long currentTime = System.currentTimeMillis();

            String root = FileUtils.getFilePath(getMainActivity()) + "/";//获取保存路径
            String filename = root + "txt_" + currentTime + ".png"; //水印文字图片
            File f = new File(filename);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            f.getParentFile().mkdirs();

            String videoPath = FileUtils.getVideoFilePath(getMainActivity()) + "/";//获取保存路径
            String videoFileName = videoPath + "watermark_" + currentTime + ".mp4"; //最终生成的水印mp4名称
            File videoFile = new File(videoFileName);
            if (!videoFile.exists()) {
                try {
                    videoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            videoFile.getParentFile().mkdirs();
            BDLocation bdLocation = MapUtil.getInstance().getLocation();
            StringBuilder compressInfoList = new StringBuilder();
            String driverTextColor = "#D9D1C0";
            if (watermarkInfo == null) {
                compressInfoList.append("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                        .format(new Date(System.currentTimeMillis())) + "\n");
                if (bdLocation != null) {
                    compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");

                    compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                }
            } else {
                try {
                    if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                        driverTextColor = watermarkInfo.getColor();
                    }
                    if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                        compressInfoList.append(watermarkInfo.getOtherInfo() + "\n");
                    }
                    if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                        compressInfoList.append("时间：" + new SimpleDateFormat(watermarkInfo.getTime())
                                .format(new Date(System.currentTimeMillis())) + "\n");
                    }
                    if (bdLocation != null) {
                        if (watermarkInfo.isAddress()) {
                            compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                        }
                        if (watermarkInfo.isCoordinate()) {

                            compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                        }
                    }
                } catch (Exception e) {
                    getMainActivity().hideLoadingCover("");
                    getMainActivity().runOnUiThread(() -> {
                        showLongToast("水印信息异常");
                    });

                    e.printStackTrace();
                }
            }

            if (textToPicture(f.getAbsolutePath(), compressInfoList.toString(), getMainActivity(), driverTextColor)) {
                getMainActivity().runOnUiThread(() -> {

                    try {
                        myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                        String videoSavePath = videoFile.getPath();
                        RxFFmpegInvoke.getInstance()
                                .runCommandRxJava(addWaterMarkCmd(outPath, f.getAbsolutePath(), "" + videoFile.getPath(), result.get(0).getWidth(), result.get(0).getHeight()))
                                .subscribe(new RxFFmpegSubscriber() {

                                    @Override
                                    public void onFinish() {
                                        Log.e("FFmpeg", "onFinish");
                                        files.add(new File(videoSavePath));
                                        // The size is checked before the head is removed: more
                                        // than one item means another round, exactly one means
                                        // this was the last.
                                        if (result.size() > 1) {
                                            result.remove(0);
                                            getMainActivity().runOnUiThread(() -> {
                                                uploadWaterMrakVideoHttpFor(result, watermarkInfo, httpConfig, fileType, files);
                                            }
                                            );
                                        } else if (result.size() == 1) {
                                            getMainActivity().runOnUiThread(() -> uploadFileHttp(files, fileType, httpConfig));
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress, long progressTime) {
                                        // Here result.size() is 1 only during the last round, so
                                        // progress shows only while the final video is processed.
                                        if (result.size() == 1) {

                                            if (progress > 0) {

                                                getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                            }
                                        }

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onError(String message) {
                                        getMainActivity().hideLoadingCover("");
                                        Log.e("FFmpeg", "message" + message);
                                        showLongToast("" + message);

                                    }
                                });
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                    }

                });
            }
        }).start();

    }

    /**
     * Takes the head of result: a video (mime type containing "video") is watermarked through
     * FFmpeg or used as it is, an image is drawn on or used as it is. The head is then removed and
     * the method runs again on the UI thread until one item is left, whose completion starts
     * uploadFileHttp with all collected files. Videos here are not halved by scaleVideo.
     */
    private void uploadMediaHttpFor(List<LocalMedia> result, WatermarkInfo watermarkInfo, String httpConfig, int fileType, List<File> files, boolean addWaterMark) {

        getMainActivity().showLoadingCover("正在处理");
        // result must not be empty and its head must carry a mime type.
        if (result.get(0).getMimeType().contains("video")) {
            if (addWaterMark) {
                // In this branch the text image is written and FFmpeg started on the calling
                // thread, which is the UI thread when the method is re-entered through
                // runOnUiThread.
                String outPath = TextUtils.isEmpty(result.get(0).getRealPath()) ? result.get(0).getPath() : result.get(0).getRealPath();
                long currentTime = System.currentTimeMillis();

                String root = FileUtils.getFilePath(getMainActivity()) + "/";//获取保存路径
                String filename = root + "txt_" + currentTime + ".png"; //水印文字图片
                File f = new File(filename);
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                f.getParentFile().mkdirs();

                String videoPath = FileUtils.getVideoFilePath(getMainActivity()) + "/";//获取保存路径
                String videoFileName = videoPath + "watermark_" + currentTime + ".mp4"; //最终生成的水印mp4名称
                File videoFile = new File(videoFileName);
                if (!videoFile.exists()) {
                    try {
                        videoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                videoFile.getParentFile().mkdirs();
                BDLocation bdLocation = MapUtil.getInstance().getLocation();
                StringBuilder compressInfoList = new StringBuilder();
                String driverTextColor = "#D9D1C0";
                if (watermarkInfo == null) {
                    compressInfoList.append("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                            .format(new Date(System.currentTimeMillis())) + "\n");
                    if (bdLocation != null) {
                        compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");

                        compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                            driverTextColor = watermarkInfo.getColor();
                        }
                        if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                            compressInfoList.append(watermarkInfo.getOtherInfo() + "\n");
                        }
                        if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                            compressInfoList.append("时间：" + new SimpleDateFormat(watermarkInfo.getTime())
                                    .format(new Date(System.currentTimeMillis())) + "\n");
                        }
                        if (bdLocation != null) {
                            if (watermarkInfo.isAddress()) {
                                compressInfoList.append("位置：" + bdLocation.getAddress() + "\n");
                            }
                            if (watermarkInfo.isCoordinate()) {

                                compressInfoList.append("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude() + "\n");
                            }
                        }
                    } catch (Exception e) {
                        getMainActivity().hideLoadingCover("");
                        getMainActivity().runOnUiThread(() -> {
                            showLongToast("水印信息异常");
                        });

                        e.printStackTrace();
                    }
                }

                if (textToPicture(f.getAbsolutePath(), compressInfoList.toString(), getMainActivity(), driverTextColor)) {
                    getMainActivity().runOnUiThread(() -> {

                        try {
                            myRxFFmpegSubscriber = new MyRxFFmpegSubscriber();
                            String videoSavePath = videoFile.getPath();
                            RxFFmpegInvoke.getInstance()
                                    .runCommandRxJava(addWaterMarkCmd(outPath, f.getAbsolutePath(), "" + videoFile.getPath(), result.get(0).getWidth(), result.get(0).getHeight()))
                                    .subscribe(new RxFFmpegSubscriber() {

                                        @Override
                                        public void onFinish() {
                                            Log.e("FFmpeg", "onFinish");
                                            files.add(new File(videoSavePath));
                                            if (result.size() > 1) {
                                                result.remove(0);
                                                getMainActivity().runOnUiThread(() -> {
                                                    uploadMediaHttpFor(result, watermarkInfo, httpConfig, fileType, files, addWaterMark);
                                                }
                                                );
                                            } else if (result.size() == 1) {
                                                getMainActivity().runOnUiThread(() -> uploadFileHttp(files, fileType, httpConfig));
                                            }

                                        }

                                        @Override
                                        public void onProgress(int progress, long progressTime) {
                                            if (result.size() == 1) {

                                                if (progress > 0) {

                                                    getMainActivity().showLoadingCover("正在添加水印信息：" + progress + "%");
                                                }
                                            }

                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onError(String message) {
                                            getMainActivity().hideLoadingCover("");
                                            Log.e("FFmpeg", "message" + message);
                                            showLongToast("" + message);

                                        }
                                    });
                        } catch (Exception e) {
                            getMainActivity().hideLoadingCover("");
                            Log.e("FFmpeg", "Exception" + e.getLocalizedMessage());
                        }

                    });
                }
            } else {
                // Without a watermark the video path is added on a worker thread, and the next
                // item starts from there through runOnUiThread.
                new Thread(() -> {
                    String outPath = TextUtils.isEmpty(result.get(0).getRealPath()) ? result.get(0).getPath() : result.get(0).getRealPath();

                    files.add(new File(outPath));
                    if (result.size() > 1) {
                        result.remove(0);
                        getMainActivity().runOnUiThread(() -> {
                            uploadMediaHttpFor(result, watermarkInfo, httpConfig, fileType, files, addWaterMark);
                        }
                        );
                    } else if (result.size() == 1) {
                        getMainActivity().runOnUiThread(() -> uploadFileHttp(files, fileType, httpConfig));
                    }
                }).start();

            }


        } else {
            if (addWaterMark) {
                new Thread(() -> {
                    BDLocation bdLocation = MapUtil.getInstance().getLocation();
                    List<String> compressInfoList = new ArrayList<>();
                    String driverTextColor = "#D9D1C0";
                    if (watermarkInfo == null) {
                        compressInfoList.add("时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                                .format(new Date(System.currentTimeMillis())));
                        if (bdLocation != null) {
                            compressInfoList.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());

                            compressInfoList.add("位置：" + bdLocation.getAddress());
                        }
                    } else {
                        try {
                            if (!TextUtils.isEmpty(watermarkInfo.getColor())) {
                                driverTextColor = watermarkInfo.getColor();
                            }
                            if (!TextUtils.isEmpty(watermarkInfo.getOtherInfo())) {
                                compressInfoList.add(watermarkInfo.getOtherInfo());
                            }
                            if (!TextUtils.isEmpty(watermarkInfo.getTime())) {
                                compressInfoList.add("时间：" + new SimpleDateFormat(watermarkInfo.getTime())
                                        .format(new Date(System.currentTimeMillis())));
                            }
                            if (bdLocation != null) {
                                if (watermarkInfo.isAddress()) {
                                    compressInfoList.add("位置：" + bdLocation.getAddress());
                                }
                                if (watermarkInfo.isCoordinate()) {

                                    compressInfoList.add("经度：" + bdLocation.getLongitude() + " ，  纬度：" + bdLocation.getLatitude());
                                }
                            }
                        } catch (Exception e) {
                            getMainActivity().runOnUiThread(() -> {
                                getMainActivity().hideLoadingCover("");
                                showLongToast("水印信息异常");
                            });

                            e.printStackTrace();
                        }
                    }
                    // decodeFile returns null for an unreadable file, and addWaterMark then
                    // returns null.
                    Bitmap bitmap1 = BitmapFactory.decodeFile(TextUtils.isEmpty(result.get(0).getRealPath()) ? result.get(0).getPath() : result.get(0).getRealPath());
                    Bitmap bitmap = addWaterMark(activity, bitmap1, compressInfoList, driverTextColor);
                    File bitmapFile = bitmapToFile(bitmap);
                    files.add(bitmapFile);
                    if (result.size() > 1) {
                        result.remove(0);
                        getMainActivity().runOnUiThread(() -> {
                            uploadMediaHttpFor(result, watermarkInfo, httpConfig, fileType, files, addWaterMark);
                        }
                        );
                    } else if (result.size() == 1) {
                        getMainActivity().runOnUiThread(() -> uploadFileHttp(files, fileType, httpConfig));
                    }
                }).start();

            } else {
                // Plain images are added on the current thread before moving to the next item.
                files.add(new File(TextUtils.isEmpty(result.get(0).getRealPath()) ? result.get(0).getPath() : result.get(0).getRealPath()));
                if (result.size() > 1) {
                    result.remove(0);
                    getMainActivity().runOnUiThread(() -> {
                        uploadMediaHttpFor(result, watermarkInfo, httpConfig, fileType, files, addWaterMark);
                    }
                    );
                } else if (result.size() == 1) {
                    getMainActivity().runOnUiThread(() -> uploadFileHttp(files, fileType, httpConfig));
                }
            }
        }


    }

    /**
     * Builds FFmpeg arguments that overlay a PNG at the bottom-left of a video. The PNG is scaled
     * from 467 × 148 relative to a 720 × 1280 portrait frame, or 1280 × 720 for landscape, then
     * halved. Example: 1080 × 1920 gives 700.5 × 222, truncated and halved to scale=350:111; 1920
     * × 1080 landscape gives the same. Equal width and height count as portrait.
     */
    public static String[] addWaterMarkCmd(String oldMedioPath, String waterMarkPath,
                                           String outMedioPath, int videoWidth, int videoHeight) {
        // 按视频尺寸缩放水印图片
        double swidth = videoWidth / 720.0 * 467.0;
        double sheight = videoHeight / 1280.0 * 148.0;
        if (videoWidth > videoHeight) {
            swidth = videoWidth / 1280.0 * 467.0;
            sheight = videoHeight / 720.0 * 148.0;
        }

        // The cast binds before the division, so (int) swidth / 2 is integer division of the
        // truncated value. -y overwrites the output, the overlay sits 20 px from the left and 5 px
        // above the bottom, and the superfast preset favours encoding speed over output size.
        String commend = String.format("ffmpeg -y -i %s -i %s -filter_complex [1:v]scale=%d:%d[logo];[0:v][logo]overlay=20:(main_h-overlay_h-5) -preset superfast %s",
                oldMedioPath, waterMarkPath, (int) swidth / 2, (int) sheight / 2, outMedioPath);


        // The string is split on spaces, so none of the three paths may contain a space or it
        // would turn into several arguments.
        return commend.split(" ");

    }

    /**
     * Converts dp to pixels with rounding: density 2.625 and 10 dp give 26.25 + 0.5 = 26.75,
     * truncated to 26; density 3 gives 30.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 in memory, then copies it in 100 KB blocks into
     * a randomly named .jpg at the external storage root. Write errors are printed and the File is
     * returned anyway; bitmap must not be null.
     */
    public File bitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        baos = new ByteArrayOutputStream();
        boolean sign = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + UUID.randomUUID().toString() + ".jpg");
        //将图片存在本地文件夹
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            byte[] buffer = new byte[1024 * 100];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Renders content with textToBitmap and writes it as PNG, where the quality value 90 has no
     * effect because PNG is lossless; returns true after a successful write and false when opening
     * or writing the file throws.
     */
    public static boolean textToPicture(String filepath, String content, Context context, String colorString) {
        Bitmap bitmap = textToBitmap(content, context, colorString);
        FileOutputStream foutput = null;
        try {
            foutput = new FileOutputStream(filepath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, foutput);
            foutput.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (foutput != null) {
                try {
                    foutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Lays the text out in an off-screen TextView with unspecified measure specs, so the bitmap is
     * as wide as the longest line and as tall as all lines together. The size is fontSize, or 10
     * when fontSize is 0; colorString must be accepted by Color.parseColor, such as "#D9D1C0".
     */
    private static Bitmap textToBitmap(String text, Context context, String colorString) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        // setTextSize with one argument uses sp, so the text follows the user's font scale.
        textView.setTextSize(fontSize == 0 ? 10 : fontSize);//设置textview字体大小
        textView.setGravity(Gravity.START);
        textView.setDrawingCacheEnabled(true);
        textView.setTextColor(Color.parseColor(colorString));
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        textView.layout(0, 0,
                textView.getMeasuredWidth(),
                textView.getMeasuredHeight());
        textView.buildDrawingCache();
        // A copy of the drawing cache is taken before destroyDrawingCache, which releases the
        // cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(textView
                .getDrawingCache());
        textView.destroyDrawingCache();

        Bitmap bmp1 = null;
        try {
            // A scaled bitmap of the same size is a further copy; if creating it throws, the first
            // copy is returned.
            bmp1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bmp1 != null) {

            return bmp1;
        }

        return bitmap;
    }

    /**
     * Returns the movie folder under the app cache, creating it if needed.
     */
    private File getTempMovieDir() {
        File dir = new File(getMainActivity().getCacheDir(), "movie");
        dir.mkdirs();
        return dir;
    }

    private MyRxFFmpegSubscriber myRxFFmpegSubscriber;

    /**
     * Subscriber that only logs progress and errors under the tag CJT; the field above is given a
     * new one before each FFmpeg run.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {
        @Override
        public void onProgress(int progress, long progressTime) {
            Log.e("CJT", "水印视频进度：" + progress);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(String message) {
            Log.e("CJT", "水印视频错误：" + message);
        }
    }

    /**
     * Re-encodes a video at half its width, height and bitrate into scale_<fileName> beside the
     * original, showing progress on the loading cover; 1920 × 1080 at 8,000,000 bit/s becomes 960
     * × 540 at 4,000,000 bit/s. Any failure, such as missing metadata making parseInt throw,
     * returns the original path. Every caller shown runs it on a worker thread; pathName must
     * contain a "/".
     */
    private String scaleVideo(String pathName, String fileName) {

        boolean scaleSuccessful = false;
        // Example: a pathName ending in /clip.mp4 with fileName clip.mp4 gives scale_clip.mp4 in
        // the same folder.
        File vFile = new File(pathName.substring(0, (pathName.lastIndexOf("/"))) + File.separator + "scale_" + fileName);
        String outPath = vFile.getAbsolutePath();
        try {
            MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
            mediaRetriever.setDataSource(pathName);
            int outWidth = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever
                    .METADATA_KEY_VIDEO_WIDTH));
            int outHeight = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever
                    .METADATA_KEY_VIDEO_HEIGHT));
            int bitrate = Integer.parseInt(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            // scaleSuccessful is set only after process() returns without throwing, so a partly
            // written output is not used.
            VideoProcessor.processor(getMainActivity().getApplicationContext())
                    .input(pathName)
                    .output(outPath)
                    .outWidth(outWidth / 2)
                    .outHeight(outHeight / 2)
                    .bitrate(bitrate / 2)
                    .progressListener(progress -> {
                        getMainActivity().runOnUiThread(() -> {

                            // progress is treated as a fraction, so 0.375 shows as 37%.
                            getMainActivity().showLoadingCover("文件正在压缩：" + (int) (progress * 100) + "%");
                        });
                    })
                    .process();

            scaleSuccessful = true;

        } catch (Exception e) {
            Log.e("VideoScale", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
        }
        if (scaleSuccessful) {

            return outPath;
        } else {

            return pathName;

        }
    }

    /**
     * Encodes every picked file as Base64, halving videos first, and sends the entries joined by
     * "&" to callback_MediaFileUpload once the worker thread has handled them all.
     */
    public void chooseMediaFileResult(List<LocalMedia> result, boolean addWaterMark, WatermarkInfo waterMarkBean) {
        getMainActivity().showLoadingCover("正在上传");
        StringBuilder data1 = new StringBuilder();
        new Thread(() -> {

            for (int i = 0; i < result.size(); i++) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {

                    String outPath = TextUtils.isEmpty(result.get(i).getRealPath()) ? result.get(i).getPath() : result.get(i).getRealPath();

                    // Mime types containing "video" are halved first; everything else is encoded
                    // from the original file.
                    boolean video = result.get(i).getMimeType().contains("video");

                    if (video) {
                        outPath = scaleVideo(outPath, result.get(i).getFileName());
                    }

                    InputStream is = new FileInputStream(outPath);
                    byte[] value = new byte[3 * 1024 * 1024];
                    int len = 0;
                    while ((len = is.read(value)) != -1) {
                        if (len != value.length) {
                            byte[] result3 = Arrays.copyOf(value, len);
                            byte[] newbuff = Base64.encodeBase64(result3);
                            os.write(newbuff, 0, newbuff.length);

                        } else {
                            byte[] newbuff = Base64.encodeBase64(value);
                            os.write(newbuff, 0, newbuff.length);
                        }
                        os.flush();
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String data = TextUtils.isEmpty(data1.toString()) ? "data:" + result.get(i).getMimeType() + ";base64," + os.toString() : "&" + "data:" + result.get(i).getMimeType() + ";base64," + os.toString();
                data1.append(data);
            }

            getMainActivity().runOnUiThread(() -> {
                executeJSFunction("callback_MediaFileUpload('" + data1 + "')");
                getMainActivity().hideLoadingCover("");
            });

        }).start();

    }


    /**
     * Draws the lines onto the photo, copying it first when it is immutable. The margin unit rate
     * is width / 30 for portrait and height / 25 otherwise: 3000 × 4000 gives 100, 4000 × 3000
     * gives 120. The text size is fontSize when set, else rate. A null photo returns null; any
     * exception, such as an unparsable color, is printed and the photo is returned as drawn so
     * far.
     */
    public static Bitmap addWaterMark(Context context, Bitmap photo, List<String> compressInfoList, String colorString) {

        if (photo == null) {
            return null;
        }
        // 水印文字要选择一个合适的大小和颜色，同时在合适的位置绘制上去。

        try {
            int width = photo.getWidth();
            int height = photo.getHeight();
            // rate uses integer division, so a 20 px wide portrait image gives rate 0 and no
            // margin.
            int rate = height > width ? width / 30 : height / 25;
            int textSize = fontSize == 0 ? rate : fontSize;
            // A Canvas needs a mutable bitmap, and BitmapFactory.decodeFile returns immutable ones
            // unless told otherwise, so copy makes a mutable ARGB_8888 version.
            if (!photo.isMutable()) {

                photo = copy(photo, context);
            }

            Canvas canvas = new Canvas(photo);
            TextPaint textPaint;
            // Anti-aliasing and device kerning keep small text readable.
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(Color.parseColor(colorString));
            String testTextString = "hello world!";
            Rect test0 = new Rect();
            textPaint.getTextBounds(testTextString, 0, testTextString.length(), test0);
            // The wrap width is the photo width minus three margins and the pixel height of the
            // sample string "hello world!" measured with this paint.
            int textWidth = width - rate * 3 - test0.height();
            // 从最后一行开始，自底向上逐行绘制水印文字
            int mRectW = rate;
            // Each StaticLayout wraps one entry to the wrap width, and mRectW is the distance
            // already used from the bottom. With rate 100 and a last entry 60 px tall, that entry
            // is drawn at height − 160 and mRectW becomes 260, so the entry before it ends 100 px
            // above.
            for (int i = compressInfoList.size() - 1; i >= 0; i--) {
                String text = compressInfoList.get(i);
                canvas.save();
                StaticLayout textLayout = new StaticLayout(text, textPaint, textWidth, Layout
                        .Alignment.ALIGN_NORMAL, 1, 0.0f, true);

                canvas.translate(rate, height - textLayout.getHeight() - mRectW);
                textLayout.draw(canvas);
                mRectW += textLayout.getHeight() + rate;

                canvas.restore();

            }
            canvas.save();

            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Copies the pixels through a memory-mapped temporary file sized width × height × 4 bytes, so
     * 4000 × 3000 needs 48,000,000 bytes, then recycles the source and loads the pixels into a new
     * mutable ARGB_8888 bitmap. The file is deleted afterwards; on any exception the source
     * reference is returned.
     */
    public static Bitmap copy(Bitmap srcBmp, Context context) {
        try {
            // 借助内存映射文件把不可变的图片复制为可变的ARGB_8888图片
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() +
                    System.currentTimeMillis() + ".txt");
            if (file.exists()) {
                file.delete();
            }
            File addrbase = file.getParentFile();
            addrbase.mkdirs();

            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();

            FileChannel channel = randomFile.getChannel();
            // The mapping size assumes 4 bytes per pixel, matching the ARGB_8888 bitmap created
            // below.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
            srcBmp.copyPixelsToBuffer(map);
            // The source is recycled once its pixels are in the buffer, so callers use the
            // returned bitmap from then on, as addWaterMark does by replacing its reference.
            srcBmp.recycle();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            map.position(0);
            bitmap.copyPixelsFromBuffer(map);
            channel.close();
            randomFile.close();
            file.delete();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return srcBmp;
    }

    /**
     * Needs coarse and fine location and GPS, then takes one fix behind a progress dialog. A fix
     * with an address sends address, latitude and longitude as strings to
     * jyCallback_DriverUntieVehicle; a fix without one offers a retry that runs this method again.
     * After 5000 ms message 11 ends a wait whose dialog is still showing.
     */
    public void sendLocationToH5ToUnbind() {
        showCheckPermissionDialog(getContext(), "需要申请定位权限，以确定您的位置，否则您将无法解绑。", () -> {

            activity.requestPermission(new String[]{Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION}, list -> {
                if (MapUtil.getInstance().checkGPSIsOpen(activity)) {
                    MainActivity mainActivity = getMainActivity();
                    if (mainActivity != null) {
                        mainActivity.checkNeedUploadCarLocation();
                    }
                    // A new progress dialog replaces any earlier one; the timeout message checks
                    // this instance through the shared field.
                    progressDialog = new EasyProgressDialog(activity);
                    progressDialog.show();
                    MapUtil.getInstance().startOnceLocation(activity, bdLocation -> {
                        LogUtil.d(TAG, "sendLocationToH5ToUnbind: ");
                        progressDialog.dismiss();

                        if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                            JSONObject parameters = new JSONObject();

                            parameters.put("address", bdLocation.getAddrStr());
                            parameters.put("latitude", bdLocation.getLatitude() + "");
                            parameters.put("longitude", bdLocation.getLongitude() + "");

                            executeJSFunction("jyCallback_DriverUntieVehicle('" + parameters.toJSONString() + "')");
                        } else {
                            new ErpCommonDialog.Builder(activity)
                                    .setDialogCancelable(false)
                                    .setTitle("请重试")
                                    .setMessage("开启GPS后，获取位置可能需要花费一些时间，推荐点击【立即重试】来重新获取位置并解绑车辆")
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("立即重试")
                                    .setRightBtnClickListener(dialog -> {
                                        sendLocationToH5ToUnbind();
                                    })
                                    .create()
                                    .show();
                        }
                    });
                    // The timeout is posted after the fix is requested; message 11 acts only while
                    // the dialog is still showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            handler.sendEmptyMessage(11);

                        }
                    }, 5000);
                } else {
                    ErpCommonDialog erpCommonDialog = new ErpCommonDialog.Builder(activity)
                            .setDialogCancelable(false)
                            .setTitle("需要开启GPS")
                            .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法解绑。")
                            .setLeftBtnText("取消")
                            .setRightBtnText("去开启")
                            .setRightBtnClickListener(dialog -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                if (getMainActivity() != null) {
                                    // Opens location settings with the unbind request code; a
                                    // denial of the location permission itself has no handler
                                    // here.
                                    getMainActivity().startActivityForResult(intent, GPS_UNBIND_CAR_REQUEST_CODE);
                                }
                            })
                            .create();
                    erpCommonDialog.show();
                }
            }, null);
        }, Permission.ACCESS_FINE_LOCATION);
    }

    private boolean isAlreadyArrivedBtnClick = false;

    /**
     * Static with a WeakReference so delayed timeout messages do not keep a destroyed fragment
     * alive; a message arriving after the fragment is collected is dropped. Each case acts only
     * while progressDialog is showing, which means the location callback has not dismissed it yet.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BaseWebViewFragment> reference;

        MyHandler(BaseWebViewFragment webViewFragment) {
            reference = new WeakReference<>(webViewFragment);
        }

        @Override
        public void handleMessage(Message msg) {

            BaseWebViewFragment webViewFragment = reference.get();

            if (webViewFragment != null) {
                switch (msg.what) {
                    // Message 10 comes from startNavi; it closes the dialog and offers a retry.
                    case 10:
                        // 导航定位超时
                        if (webViewFragment.progressDialog != null && webViewFragment.progressDialog.isShowing()) {
                            webViewFragment.progressDialog.dismiss();
                            webViewFragment.showDialog();
                        }
                        break;
                    // Message 11 stops the single-location request and sends the unbind reply with
                    // the address "cs" and 0 for both coordinates.
                    case 11:
                        // 解绑定位超时
                        if (webViewFragment.progressDialog != null && webViewFragment.progressDialog.isShowing()) {
                            webViewFragment.progressDialog.dismiss();
                            MapUtil.getInstance().stopSingleLocation();
                            JSONObject parameters = new JSONObject();
                            parameters.put("address", "cs");

                            parameters.put("latitude", 0 + "");
                            parameters.put("longitude", 0 + "");

                            webViewFragment.executeJSFunction("jyCallback_DriverUntieVehicle('" + parameters.toJSONString() + "')");
                        }
                        break;
                    // Message 12 completes the scan JSON held in the fragment with the same fixed
                    // values and sends it as the attendance reply.
                    case 12:
                        // 扫码考勤定位超时
                        if (webViewFragment.progressDialog != null && webViewFragment.progressDialog.isShowing()) {
                            webViewFragment.progressDialog.dismiss();
                            MapUtil.getInstance().stopSingleLocation();
                            webViewFragment.mScanResultJsonObject.put("address", "cs");
                            webViewFragment.mScanResultJsonObject.put("longitude", 0 + "");
                            webViewFragment.mScanResultJsonObject.put("latitude", 0 + "");
                            webViewFragment.executeJSFunction("jyCallback_DriveScanFinished('" + escapeJsString(JSONObject.toJSONString(webViewFragment.mScanResultJsonObject)) + "')");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment.
     */
    private Handler handler = new MyHandler(this);
    /**
     * One dialog shared by the navigation, unbind and attendance flows; the timeout cases decide
     * whether to act by its visibility, and each flow replaces it with a new instance.
     */
    private EasyProgressDialog progressDialog;

    /**
     * Marks this fragment as the scan owner, drops any earlier scan JSON so
     * transferScanResultToH5Page works from fresh data, and opens the scanner.
     */
    private void scanNow() {


        // The global tag tells transferScanResultToH5Page which fragment started this scan.
        ErpConstants.PAGE_NAME_OPEN_SCAN = getFragmentTag();
        mScanResultJsonObject = null;

        ScanActivity.startScan(activity, "", false);
    }

    /**
     * Retry dialog for a navigation fix that failed or timed out; its right button runs
     * tryToStartNavi again with the stored mNavigationInfo.
     */
    private void showDialog() {
        ErpCommonDialog erpCommonDialog = new ErpCommonDialog.Builder(activity)
                .setDialogCancelable(false)
                .setTitle("请重试")
                .setMessage("开启GPS后，获取位置可能需要花费一些时间，推荐点击【立即重试】来重新获取位置并开始导航。")
                .setLeftBtnText("取消")
                .setRightBtnText("立即重试")
                .setRightBtnClickListener(dialog -> {
                    tryToStartNavi();
                })
                .create();

        erpCommonDialog.show();
    }

    /**
     * Requests CALL_PHONE and dials on grant. A permanent denial leads to showSettingDialog;
     * another denial shows a dialog whose button asks again through this same method.
     */
    public void callPhoneAfterPermissionGranted() {
        if (TextUtils.isEmpty(mPhoneNumber)) {
            showLongToast("无法拨打电话，因为电话号码为空！");
            return;
        }

        activity.requestPermission(new String[]{Manifest.permission.CALL_PHONE}, list -> {
            callPhoneNow(mPhoneNumber);
        }, list -> {
            if (AndPermission.hasAlwaysDeniedPermission(activity, list)) {
                showSettingDialog(activity, list, CALL_PHONE_PERMISSION_REQUEST_CODE);
            } else {
                ErpCommonDialog erpCommonDialog = new ErpCommonDialog.Builder(activity)
                        .setTitle("需要您的授权")
                        .setMessage("执行此操作需要您授予应用【拨打电话】的权限。")
                        .setLeftBtnText("取消")
                        .setRightBtnText("继续授权")
                        .setRightBtnClickListener(dialog -> callPhoneAfterPermissionGranted())
                        .create();

                erpCommonDialog.show();
            }
        });

    }

    private void callPhoneNow(String phoneNumber) {
        // ACTION_CALL starts the call directly rather than opening the dialer, which is why
        // CALL_PHONE is requested first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Works only when navigation info is present and this fragment is recorded in
     * PAGE_NAME_OPEN_NAVI; then it checks fine location and GPS and hands over to startNavi.
     * Missing info or a non-permanent denial clears the global; with GPS off, the settings screen
     * opens only when the host is a MainActivity.
     */
    public void tryToStartNavi() {
        LogUtil.d(TAG, "tryToStartNavi: ");

        if (TextUtils.isEmpty(mNavigationInfo)) {
            showLongToast("无法开启导航，因为导航信息为空");
            ErpConstants.PAGE_NAME_OPEN_NAVI = "";
            return;
        }


        // When another fragment is recorded as having started navigation, this one does nothing.
        if (getFragmentTag().equals(ErpConstants.PAGE_NAME_OPEN_NAVI)) {
            showCheckPermissionDialog(getContext(), "导航需要申请定位权限",
                    () -> {
                        activity.requestPermission(new String[]{Permission.ACCESS_FINE_LOCATION}, list -> {
                            if (MapUtil.getInstance().checkGPSIsOpen(activity)) {
                                MainActivity mainActivity = getMainActivity();
                                if (mainActivity != null) {
                                    mainActivity.checkNeedUploadCarLocation();
                                }
                                startNavi();
                            } else {
                                ErpCommonDialog erpCommonDialog = new ErpCommonDialog.Builder(activity)
                                        .setDialogCancelable(false)
                                        .setTitle("需要开启GPS")
                                        .setMessage("需要开启【GPS】，以确定您的位置，否则您将无法使用导航功能。")
                                        .setLeftBtnText("取消")
                                        .setRightBtnText("去开启")
                                        .setRightBtnClickListener(dialog -> {
                                            // Before opening settings the host is told not to show
                                            // its background-running tip, through
                                            // showRunOnBackgroundTip(false).
                                            if (activity instanceof MainActivity) {
                                                MainActivity mainActivity = getMainActivity();
                                                mainActivity.showRunOnBackgroundTip(false);
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                mainActivity.startActivityForResult(intent, GPS_NAVI_REQUEST_CODE);
                                            }
                                        })
                                        .create();

                                erpCommonDialog.show();
                            }
                        }, list -> {
                            if (AndPermission.hasAlwaysDeniedPermission(activity, list)) {
                                showSettingDialog(activity, list, LOCATION_PERMISSION_NAVI_REQUEST_CODE);
                            } else {
                                showLongToast("请开启定位权限后再试！");
                                ErpConstants.PAGE_NAME_OPEN_NAVI = "";
                            }
                        });
                    }, Permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Takes one fix with a 5000 ms timeout whose message 10 shows the retry dialog, builds a route
     * from the fix to the end point in mNavigationInfo, stops cruising if it is running, and
     * starts route planning. Expects
     * {"parameters":{"carNumber":..,"endLongitude":..,"endLatitude":..}}; carNumber must be
     * present even though the route does not use it.
     */
    private void startNavi() {
        LogUtil.d(TAG, "startNavi: ");

        progressDialog = new EasyProgressDialog(activity);
        progressDialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(10);
            }
        }, 5000);

        MapUtil.getInstance().startOnceLocation(activity, bdLocation -> {
            progressDialog.dismiss();
            // A fix without an address counts as failed and shows the retry dialog.
            if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                // Up to 16 via points are allowed for route planning.
                BaiduNaviManagerFactory.getCommonSettingManager().setViaPointCount(16);

                double curLongitude = bdLocation.getLongitude();
                double curLatitude = bdLocation.getLatitude();

                List<BNRoutePlanNode> list = new ArrayList<>();
                list.add(new BNRoutePlanNode.Builder()
                        .longitude(curLongitude)
                        .latitude(curLatitude)
                        .build());

                // mNavigationInfo is parsed only after the fix arrives, so bad JSON is reported
                // after the location wait.
                JSONObject mapRoutingPlanJsonObject = (JSONObject) JSONObject.parse(mNavigationInfo);

                if (mapRoutingPlanJsonObject == null) {
                    showLongToast("无法开启导航,因为获取不到终点信息");
                    return;
                }

                JSONObject parameters = mapRoutingPlanJsonObject.getJSONObject("parameters");

                if (parameters == null) {
                    showLongToast("无法开启导航,因为获取不到终点信息");
                    return;
                }

                String carNumber = parameters.getString("carNumber");
                if (TextUtils.isEmpty(carNumber)) {
                    showLongToast("无法开启导航,因为获取不到您的车牌号码");
                    return;
                }

                String endName = parameters.getString("endName");

                String endLongitude = parameters.getString("endLongitude");
                String endLatitude = parameters.getString("endLatitude");

                BNRoutePlanNode endPointNode = null;

                // Both coordinates must be present and parse as doubles; "120.5" works while
                // "120,5" throws, is logged, and ends with the toast about wrong coordinates.
                if (!TextUtils.isEmpty(endLongitude) && !TextUtils.isEmpty(endLatitude)) {

                    boolean goTroughException = false;
                    double endPointLatitude = 0;
                    double endPointLongitude = 0;
                    try {
                        endPointLatitude = Double.parseDouble(endLatitude);
                        endPointLongitude = Double.parseDouble(endLongitude);
                    } catch (NumberFormatException e) {
                        goTroughException = true;
                        LogUtil.e(TAG, "onCreate: ", e);
                    }

                    if (!goTroughException) {
                        endPointNode = new BNRoutePlanNode.Builder()
                                .longitude(endPointLongitude)
                                .latitude(endPointLatitude)
                                .build();
                    }
                }

                if (endPointNode == null) {
                    showLongToast("无法开启导航,因为终点坐标有误");
                    return;
                }
                list.add(endPointNode);

                // A running cruise is stopped before planning so the two modes do not run
                // together.
                if (BaiduNaviManagerFactory.getCruiserManager().isCruiserStarted()) {
                    BaiduNaviManagerFactory.getCruiserManager().stopCruise();
                }

                // The list holds the start node and the end node; 1 and null are passed as given,
                // and the main-looper handler receives the planning messages.
                BaiduNaviManagerFactory.getRoutePlanManager().routePlanToNavi(
                        list,
                        1,
                        null,
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // Planning messages 1000, 1002 and 1003 only show toasts; 8000
                                // opens BdGuideActivity, and other codes are ignored.
                                switch (msg.what) {
                                    case 1000:
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路开始", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1002:
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路成功", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1003:
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 8000:
                                        Toast.makeText(getMainActivity().getApplicationContext(), "算路成功准备进入导航", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getMainActivity(), BdGuideActivity.class);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                );
            } else {
                showDialog();
            }
        });
    }

    private void showMyPageForOuterUser() {
        // Both helpers do nothing when getMainActivity returns null.
        if (getMainActivity() != null) {
            getMainActivity().showMyPageForOuterUser();
        }
    }

    private void showMessagePageForOuterUser() {
        if (getMainActivity() != null) {
            getMainActivity().showMessagePageForOuterUser();
        }
    }

    /**
     * 权限校验
     */

    public void showSettingDialog(Context context, final List<String> permissions, int requestCode) {
        // Lists the denied permissions, one per line, in the permission_always_failed message; the
        // right button sends the user to permission settings with the given request code.
        String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, permissions)));
        ErpCommonDialog dialog = new ErpCommonDialog.Builder(context)
                .setDialogCancelable(false)
                .setTitle("需要您的授权")
                .setMessage(message)
                .setRightBtnText("去授权")
                .setRightBtnClickListener(dialog1 -> {
                    activity.setPermission(requestCode);
                })
                .setLeftBtnText("取消")
                .create();

        dialog.show();
    }

    /**
     * Each button dismisses the dialog before calling onSucceed or onCancel on the listener.
     */
    public void showBaseDialog(Context context, String message, BaseListener listener) {
        new BaseDialog.Builder<>(activity)
                .setContentView(R.layout.ui_dialog)
                .setAnimStyle(R.style.IOSAnimStyle)
                .setText(R.id.tv_ui_title, message)
                .setOnClickListener(R.id.tv_ui_confirm, (uiDialog, view) -> {
                    uiDialog.dismiss();
                    listener.onSucceed();
                })
                .setOnClickListener(R.id.tv_ui_cancel, (uiDialog, view) -> {
                    uiDialog.dismiss();
                    listener.onCancel();
                })
                .show();
    }

    /**
     * When every listed permission is already granted the action runs at once with no dialog;
     * otherwise an explanation dialog is shown and the action runs after the user confirms. The
     * dialog requests nothing itself; in scanToCheckWorkAttendance, sendLocationToH5ToUnbind and
     * tryToStartNavi the action makes the request.
     */
    public void showCheckPermissionDialog(Context context, String message, BaseListener baseListener, String... permissionGroups) {

        if (XXPermissions.isGranted(context, permissionGroups)) {

            baseListener.onSucceed();

        } else {
            showBaseDialog(context, message, baseListener);
        }
    }

    /**
     * Default off; a subclass returns true to let a pull-down reload the page.
     */
    protected boolean enablePullDownToRefresh() {
        return false;
    }

    /**
     * First decodes only the bounds, then decodes with the sample size from calculateInSampleSize,
     * preferring RGB_565, which uses half the bytes of ARGB_8888.
     */
    private Bitmap decodeSampledBitmap(String path, int reqwidth, int reqheight) throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqwidth, reqheight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Rounds the width and height ratios and takes the smaller; a result from 3 to 6 becomes 4, 7
     * becomes 8, and larger values stay. Examples for 1000 × 1000: 4000 × 3000 gives ratios 4 and
     * 3, min 3, result 4; 12000 × 9000 gives 12 and 9, result 9; 1500 × 800 gives 2 and 1, result
     * 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqwidth, int reqheight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqheight || width > reqwidth) {
            final int widthRatio = Math.round((float) width / (float) reqwidth);
            final int heightRatio = Math.round((float) height / (float) reqheight);
            sampleSize = Math.min(heightRatio, widthRatio);
            if (sampleSize >= 3) {
                if (sampleSize < 6.5) {
                    sampleSize = 4;
                } else {
                    sampleSize = Math.max(sampleSize, 8);
                }
            }
        }
        return sampleSize;

    }

    private boolean arrived = false;

    /**
     * From Android 4.4 the allocated size can exceed the pixel data size when a bitmap is reused,
     * so getAllocationByteCount is preferred there.
     */
    private int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }

        return bitmap.getByteCount();
    }

    /**
     * Set when the user chooses to open GPS settings from a media-pick dialog; once set, later
     * picks with GPS still off skip that dialog. Nothing here sets it back to false.
     */
    private boolean isApplyGpsBtn;

}
