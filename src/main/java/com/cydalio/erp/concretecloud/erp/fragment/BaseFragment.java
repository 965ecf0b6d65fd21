/*
 * Base class for the app's fragments. onCreateView inflates the content layout once and returns
 * that same view on later calls. onViewCreated refreshes the shared singletons, sets up the
 * immersion status bar, and then calls initView, initEvent and initData in that order. Subclasses
 * supply the layout, tag, title-bar container and init hooks, while back handling, bottom-tab
 * visibility and dark status-bar font default to off. Network subscriptions collect in one
 * CompositeDisposable, which onDestroy disposes while a host activity exists. Clicks pass a fast
 * double-click check before reaching onNonFastDoubleClick.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.cydalio.erp.concretecloud.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * description: 封装常用功能.
 *
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BaseFragment";

    /**
     * 缓存内容布局，避免重复加载
     */
    protected View mContentView = null;

    /**
     * Created on the first getHandler call. The no-argument Handler binds to the calling thread's
     * Looper, so that first call decides which thread runs posted work.
     */
    private Handler mHandler;

    protected Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    /**
     * 网络请求实例
     */
    protected NetWorkRequestManager mNetWorkRequestManager;

    /**
     * Set in onAttach only when the host is a BaseActivity, otherwise it stays null.
     * dealImmersionBar and the subclasses' shouldShowBottomTab read it without a check, so a
     * BaseActivity host is required.
     */
    protected BaseActivity activity = null;

    /**
     * SharePreference utils
     */
    protected SPUtils mSPUtils;
    /**
     * 主界面.
     */
    private MainActivity mMainActivity;


    /**
     * 管理网络请求的Rx dispose for network request.
     */
    protected CompositeDisposable mDisposables;


    /**
     * Re-read from the singleton on every onViewCreated, so header builders in subclasses see the
     * current tokens.
     */
    protected ErpUserInfoTemp mErpUserInfoTemp;

    /**
     * 复用的内容布局的标题栏已加上状态栏高度的顶部间距.
     */
    private boolean mTitleBarPaddingAdded;


    /**
     * The public no-argument constructor lets the framework re-create the fragment.
     */
    public BaseFragment() {

    }

    public BaseFragment(Bundle args) {
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }


    /**
     * 加载内容布局，已加载过则复用
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the content view
        if (mContentView == null) {
            // attachToRoot is false because the container adds the returned view itself. The
            // cached view keeps its state when the fragment's view is created again.
            mContentView = inflater.inflate(getContentLayoutId(), container, false);
        }
        return mContentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mErpUserInfoTemp = ErpUserInfoTemp.getInstance(); // 每次都调用get方法确保获取最新的数据情况.

        mSPUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);

        // A new container when there is none, because disposeNetWorkRequest sets the old one to
        // null; one still holding the previous view's requests is kept, so they are disposed too.
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }

        // 网络请求实例
        mNetWorkRequestManager = NetWorkRequestManager.getInstance();

        // Runs before initView, so the title bar already has its status-bar padding when
        // subclasses set up their views.
        dealImmersionBar();

        // The hooks run in a fixed order: views, then listeners, then data. This means initData
        // can rely on both earlier steps being done.
        initView();

        initEvent();

        initData();
    }

    /**
     * 处理沉浸式状态栏，并为标题栏增加状态栏高度的顶部间距
     */
    private void dealImmersionBar() {
        // Only when the host activity enables immersion. The status-bar font colour follows
        // isStatusBarDarkFontEnabled.
        if (activity.isImmersionBarEnabled()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(isStatusBarDarkFontEnabled())
                    .init();
            // Null when the subclass's container id is not in the content layout, and then no
            // padding is added.
            View layoutTitle = findViewById(getTitleBarContainerId());
            if (layoutTitle != null && !mTitleBarPaddingAdded) {
                // Adds the status bar height to the existing top padding, once: the content view
                // is reused when the fragment's view is created again.
                mTitleBarPaddingAdded = true;
                // Example: a top padding of 8 plus a status bar of 24 gives 32. Without the flag,
                // a second view creation on the reused layout would make it 56.
                layoutTitle.setPadding(layoutTitle.getPaddingLeft(), layoutTitle.getPaddingTop() + ScreenUtil.getStatusBarHeight(activity),
                        layoutTitle.getPaddingRight(), layoutTitle.getPaddingBottom());
            }
        }
    }


    /**
     * 设置内容布局文件.
     */
    @LayoutRes
    protected abstract int getContentLayoutId();

    /**
     * 获取fragment Tag
     *
     * @return
     */
    protected abstract String getFragmentTag();


    /**
     * 初始化界面布局
     */
    protected abstract void initView();

    /**
     * 初始化界面事件.
     */
    protected abstract void initEvent();

    /**
     * 初始化界面数据
     */
    protected abstract void initData();


    /**
     * 获取包含标题栏的布局.
     * @return
     */
    @IdRes
    protected abstract int getTitleBarContainerId();


    /**
     * 获取view.
     *
     * @param viewId
     * @param <T>
     * @return
     */
    protected <T extends View> T findViewById(@IdRes int viewId) {
        T view = null;
        try {
            // Searches only the cached content view. The result is null before inflation, for an
            // id not in the layout, or when the lookup throws, which is logged.
            view = mContentView != null ? mContentView.findViewById(viewId) : null;
            if (view != null) {
                return view;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "findViewById: ", e);
        }
        return null;
    }


    /**
     * 防止重复点击.
     *
     * @param v
     */
    @Override
    @Deprecated
    public void onClick(View v) {
        int viewId = v.getId();
        // The view id, turned into a string, is the key for the double-click check. A click
        // reported as a repeat is only logged and onNonFastDoubleClick is skipped.
        if (CheckFastDoubleClickUtil.getInstance().isFastDoubleClick("" + viewId)) {
            LogUtil.i(TAG, "onClick: 重复点击，不做操作。viewId--> " + viewId);
        } else {
            onNonFastDoubleClick(v, viewId);
        }
    }

    /**
     * 处理非快速双击.
     * @param v
     * @param viewId
     */
    protected void onNonFastDoubleClick(View v, int viewId) {

    }


    /**
     * 显示短时间的toast
     *
     * @param toastMsg
     */
    protected void showShortToast(String toastMsg) {
        // Null or empty text is logged as an error instead of shown.
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.e(TAG, "showShortToast: toastMsg == " + toastMsg);
        }
    }


    /**
     * 显示长时间的toast
     *
     * @param toastMsg
     */
    protected void showLongToast(String toastMsg) {
        // Same check as showShortToast, but with the long duration.
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(getContext(), toastMsg, Toast.LENGTH_LONG).show();
        } else {
            LogUtil.e(TAG, "showLongToast: toastMsg == " + toastMsg);
        }
    }


    @Override
    public void onDestroy() {
        // Cleanup runs while the fragment still has its host activity, also when it was removed
        // (isAdded() is false by then); a detached fragment (MainActivity calls onDestroy again
        // after its own destruction) skips it.
        if (getActivity() != null) {
            // Pending requests are disposed before the immersion bar for this fragment is
            // released.
            disposeNetWorkRequest();
            ImmersionBar.destroy(this);
            LogUtil.i(TAG, "onDestroy: ImmersionBar has been destroyed.");
        }
        super.onDestroy();
    }

    /**
     * 获取该界面是否需要展示底部的导航框.给子类覆写
     * @return
     */
    public boolean shouldShowBottomTab() {
        // The default hides the bottom tab. Web fragments override it and show the tab only for
        // users who are not outer users.
        return false;
    }


    /**
     * 获取状态栏字体是否设置为深色.
     * @return
     */
    protected boolean isStatusBarDarkFontEnabled() {
        // The default is light status-bar text. This value is applied in dealImmersionBar.
        return false;
    }


    /**
     * 返回点击，
     *
     * @return true:处理返回点击；false-->还是由父类处理。
     */
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed: fragment--> " + getFragmentTag());
        // Returning false leaves the back press to the caller. Overrides return true once they
        // have used it, for example by going back in web history.
        return false;
    }

    /**
     * 获取父activity.
     * @return
     */
    protected MainActivity getMainActivity() {
        // Cached only when the host is a MainActivity. For any other host this returns null and
        // checks again on each call.
        if (mMainActivity == null) {
            if (activity instanceof MainActivity) {
                mMainActivity = (MainActivity) activity;
            }
        }
        return mMainActivity;
    }


    protected BaseActivity getBaseActivity() {
        return activity;
    }



    /**
     * 清理网络请求.
     */
    protected void disposeNetWorkRequest() {
        if (mDisposables != null) {
            // Only a non-empty container that is not yet disposed is disposed and dropped, and the
            // next onViewCreated then creates a new one. An empty container is kept and reused.
            if (mDisposables.size() > 0 && !mDisposables.isDisposed()) {
                mDisposables.dispose();
                mDisposables.clear();
                mDisposables = null;
            }
        }
    }


    /**
     * 解析服务端响应.
     *
     * @param resource
     * @param callback
     * @param <T>
     */
    public <T> void parseResource(Resource<T> resource, OnResourceParseCallback<T> callback) {
        // Delegates to the host activity. Without a BaseActivity host the resource is ignored and
        // the callback is never called.
        if (getBaseActivity() != null) {
            getBaseActivity().parseResource(resource, callback);
        }
    }





}
