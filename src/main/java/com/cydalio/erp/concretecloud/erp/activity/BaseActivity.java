/*
 * A subclass supplies a layout and its init steps. onCreate first builds the shared helpers
 * (request manager, disposables, user info, preferences), so they are ready before initView runs.
 * It then finds the first TitleBar in the view tree, routes that bar's callbacks here, applies the
 * status bar style and calls the init steps in order. mFragments records only fragments added
 * through showFragment or showFragmentAndHideOtherFragments and removed through removeFragment, so
 * fragments added to the manager by other means are never hidden, shown or returned as top.
 * onDestroy drops queued handler posts, closes the loading dialog and clears the subscriptions
 * kept in mDisposables.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.concretecloud.erp.action.KeyboardAction;
import com.cydalio.erp.concretecloud.erp.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.cydalio.erp.concretecloud.erp.permission.RuntimeRationale;
import com.cydalio.erp.concretecloud.erp.util.CheckFastDoubleClickUtil;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The base of the app's screens: it sets the layout, then runs initView, initEvent and initData
 * (as BaseFragment does for fragments), and offers toasts, the loading dialog, the fragment stack
 * of a screen, runtime permissions and the parsing of view-model results.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnTitleBarListener, KeyboardAction {

    private static final String TAG = "BaseActivity";

    protected Context mContext;
    protected Activity mActivity;
    protected NetWorkRequestManager mNetWorkRequestManager;
    /**
     * Each screen adds its request subscriptions here, so onDestroy can clear them and no result
     * reaches a destroyed screen.
     */
    protected CompositeDisposable mDisposables;
    protected ErpUserInfoTemp mErpUserInfoTemp;
    protected SPUtils mSpUtils;
    /**
     * Bound to the main looper, so runnables posted through postDelayed run on the UI thread;
     * onDestroy removes any that are still queued.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean is_first = true;

    private TitleBar mTitleBar;
    private EasyProgressDialog mLoadingDialog;
    /**
     * Time of the last back press that showed the exit hint, 0 until then; only
     * pressBackKeyAgainToExit reads or writes it.
     */
    private long mLastBackPressedTime;

    /**
     * The fragments this screen shows in its containers, the one on top last.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mNetWorkRequestManager = NetWorkRequestManager.getInstance();
        mDisposables = new CompositeDisposable();
        mErpUserInfoTemp = ErpUserInfoTemp.getInstance();
        mSpUtils = SPUtils.getInstance("CydaLioErpSP", Context.MODE_PRIVATE);
        // The layout must be set before findTitleBar runs, because the search walks the decor view
        // and would find nothing earlier.
        setContentView(getContentLayout());
        // Only the first TitleBar found gets this listener; a second bar in the same layout gets
        // no callbacks here.
        mTitleBar = findTitleBar(getWindow().getDecorView());
        if (mTitleBar != null) {
            mTitleBar.setOnTitleBarListener(this);
        }
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFontEnabled()).init();
        }
        initView();
        // A screen that sent the user elsewhere in initView sets nothing more up.
        if (isFinishing()) {
            return;
        }
        initEvent();
        initData();
    }

    @LayoutRes
    protected abstract int getContentLayout();

    protected abstract void initView();

    protected void initEvent() {
    }

    protected abstract void initData();

    public boolean isImmersionBarEnabled() {
        return true;
    }

    protected boolean isStatusBarDarkFontEnabled() {
        return false;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TitleBar it
     * finds, or null when the tree has none.
     */
    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // With no TitleBar in the layout, only the window title changes.
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The title bar's left button acts like the system back key, so a subclass override of
        // onBackPressed applies to both.
        onBackPressed();
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Every view passed here reports to onClick, which filters fast double taps before calling
     * onNonFastDoubleClick; a null view throws.
     */
    protected void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Taps on the same view within the double-click interval count once.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The key is the view id, so two views that share an id, including two with no id
        // (View.NO_ID, -1), share one double-click window.
        if (CheckFastDoubleClickUtil.getInstance().isFastDoubleClick("" + viewId)) {
            LogUtil.i(TAG, "onClick: 重复点击，不做操作。viewId--> " + viewId);
        } else {
            onNonFastDoubleClick(v, viewId);
        }
    }

    /**
     * Subclasses put their click handling here rather than in onClick, so the double-tap filter
     * still applies.
     */
    protected void onNonFastDoubleClick(View v, int viewId) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * These intent-extra readers return false, 0 or null when the key is missing.
     */
    protected boolean getBoolean(String key) {
        return getIntent().getBooleanExtra(key, false);
    }

    protected int getInt(String key) {
        return getIntent().getIntExtra(key, 0);
    }

    protected String getString(String key) {
        return getIntent().getStringExtra(key);
    }

    public void showShortToast(String toastMsg) {
        // Null or empty messages are skipped without a toast, so callers may pass server text
        // directly.
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLongToast(String toastMsg) {
        if (!TextUtils.isEmpty(toastMsg)) {
            Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(String toastMsg) {
        showShortToast(toastMsg);
    }

    public void showLoading(String message) {
        // The dialog is created once and then reused. The user cannot cancel it, so each
        // showLoading needs a matching dismissLoading.
        if (mLoadingDialog == null) {
            mLoadingDialog = new EasyProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(message);
        // Calling showLoading while the dialog is already shown only changes its message.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Hands each state of a view-model result to the screen's callback; a failure is also shown as
     * a toast unless the callback shows it itself.
     */
    public <T> void parseResource(Resource<T> resource, OnResourceParseCallback<T> callback) {
        // A null resource or callback is ignored and no callback method runs.
        if (resource == null || callback == null) {
            return;
        }
        switch (resource.status) {
            case SUCCESS:
                // hideLoading runs before the result callback for both SUCCESS and ERROR; LOADING
                // never calls it.
                callback.hideLoading();
                callback.onSuccess(resource.data);
                break;
            case ERROR:
                callback.hideLoading();
                if (!callback.hideErrorMsg) {
                    showToast(resource.getMessage());
                }
                callback.onError(resource.errorCode, resource.getMessage());
                break;
            case LOADING:
                // LOADING passes along whatever data the resource already holds, which may be
                // null.
                callback.onLoading(resource.data);
                break;
        }
    }

    /**
     * An outer user is one whose user type is not "1" (staff): they see the application page alone.
     */
    public boolean isOuterUser() {
        TokenPayload tokenPayload = mErpUserInfoTemp.getTokenPayload();
        // A null payload gives false, and a payload with a null user type counts as outer, because
        // "1".equals(null) is false.
        return tokenPayload != null && !"1".equals(tokenPayload.getUser_Type());
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name counts, so a process with a
            // suffixed name such as ":remote" is ignored.
            if (process.processName.equals(getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first back press asks for a second one; a second within two seconds closes the screen.
     */
    protected void pressBackKeyAgainToExit() {
        long now = System.currentTimeMillis();
        // Example: a press at t=10000 ms stores 10000 and shows the toast. A press at 11500 gives
        // 1500 < 2000 and the screen finishes. A press at 12500 instead would toast again and
        // restart the two-second window.
        if (now - mLastBackPressedTime < 2000) {
            finish();
        } else {
            mLastBackPressedTime = now;
            showShortToast("再按一次退出程序");
        }
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions, explaining first when the system says a reason is due.
     */
    public void requestPermission(String[] permissions, Action<List<String>> granted, Action<List<String>> denied) {
        // A null denied action is replaced by a no-op, so the request still starts.
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .rationale(new RuntimeRationale())
                .onGranted(granted)
                .onDenied(denied == null ? data -> { } : denied)
                .start();
    }

    /**
     * Opens the app's permission settings; the result comes back with the request code.
     */
    public void setPermission(int requestCode) {
        AndPermission.with(this).runtime().setting().start(requestCode);
    }

    public FragmentManager getmFragmentManager() {
        return getSupportFragmentManager();
    }

    public Fragment getTopFragment() {
        // Null when no fragment has been added through this class's fragment methods, or all of
        // them have been removed.
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    /**
     * Uses a public constructor that takes a Bundle when there is one; otherwise uses the public
     * no-arg constructor and then setArguments. Any reflection failure becomes an
     * IllegalStateException that carries the class name.
     */
    private static <T extends Fragment> T newFragment(Class<T> fragmentClass, Bundle args) {
        try {
            try {
                return fragmentClass.getConstructor(Bundle.class).newInstance(args);
            } catch (NoSuchMethodException e) {
                T fragment = fragmentClass.newInstance();
                fragment.setArguments(args);
                return fragment;
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + fragmentClass.getName(), e);
        }
    }

    /**
     * Shows a new fragment of the class on top of the screen's fragments (from, or else the one on
     * top, is hidden); removeFragment takes it away again.
     */
    public <T extends Fragment> T showFragment(Fragment from, Class<T> fragmentClass, Bundle args, @IdRes int containerId) {
        T fragment = newFragment(fragmentClass, args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only one fragment is hidden: from, or else the current top. Any other fragment keeps its
        // current visibility.
        Fragment toHide = from != null ? from : getTopFragment();
        if (toHide != null) {
            transaction.hide(toHide);
        }
        // The tag is the class name, so several instances of one class share a tag. commitNow
        // applies the change at once, and allowing state loss lets it run after the state has been
        // saved without throwing.
        transaction.add(containerId, fragment, fragmentClass.getName()).commitNowAllowingStateLoss();
        // Added after the commit, so getTopFragment now returns the new fragment.
        mFragments.add(fragment);
        return fragment;
    }

    /**
     * Shows the screen's fragment of the class (made once, the first time) and hides all others.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T showFragmentAndHideOtherFragments(Class<T> fragmentClass, Bundle args, @IdRes int containerId) {
        T fragment = null;
        // The class must match exactly, so subclasses do not match; if there are duplicates of the
        // class, the last one wins.
        for (Fragment shown : mFragments) {
            if (shown.getClass() == fragmentClass) {
                fragment = (T) shown;
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment shown : mFragments) {
            if (shown != fragment) {
                transaction.hide(shown);
            }
        }
        // args are used only when the fragment is created; a fragment that already exists keeps
        // its old arguments.
        if (fragment == null) {
            fragment = newFragment(fragmentClass, args);
            transaction.add(containerId, fragment, fragmentClass.getName());
        } else {
            // Removed here and added again below, so the fragment moves to the end of mFragments
            // and becomes the top.
            mFragments.remove(fragment);
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        mFragments.add(fragment);
        return fragment;
    }

    /**
     * Takes the fragment away and shows the one now on top.
     */
    public void removeFragment(Fragment fragment) {
        // Removed from the list first, so getTopFragment returns the fragment beneath it. A
        // fragment that is not in the list is still removed from the manager.
        mFragments.remove(fragment);
        Fragment toShow = getTopFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(fragment);
        if (toShow != null) {
            transaction.show(toShow);
        }
        transaction.commitNowAllowingStateLoss();
        // Runs after the commit, so the new visibility is already in effect; fragmentToShow may be
        // null.
        onFragmentRemoved(fragment, toShow);
    }

    protected void onFragmentRemoved(Fragment fragmentRemoved, Fragment fragmentToShow) {
    }

    @Override
    protected void onDestroy() {
        // The null token matches every queued runnable and message, so none of them runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        dismissLoading();
        if (mDisposables != null) {
            mDisposables.clear();
        }
        super.onDestroy();
    }
}
