/*
 * Login screen that restores saved credentials, shows an image captcha, submits the login, and
 * checks the server for a newer app version, offering a resumable download and install. initData
 * restores the stored user name and password, then starts the captcha request and the version
 * check in parallel; both subscriptions go into mDisposables. A version reply newer than the
 * installed code fills the update_* fields and opens the update dialog, whose button starts a
 * background download thread. The thread reports progress through the main-thread handler and, on
 * completion, runs the install-permission check and installer on the UI thread, reusing the shared
 * file and dialog fields.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.cydalio.cucc.httprequestlib.entity.LoginRequestInput;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.LoginUtil;
import com.cydalio.erp.concretecloud.erp.util.update.AppVersionUtil;
import com.cydalio.erp.concretecloud.erp.util.update.DownloadCallBack;
import com.cydalio.erp.concretecloud.erp.util.update.RetrofitHttp;
import com.cydalio.erp.concretecloud.erp.util.update.SPDownloadUtil;
import com.cydalio.erp.concretecloud.erp.util.update.TextProgressBar;
import com.cydalio.erp.concretecloud.erp.widget.dialog.ErpCommonDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.UUID;

import org.reactivestreams.Subscription;

public class LoginActivity extends BaseLoginActivity {
    private static final String TAG = "LoginActivity";
    private static final String KICK_OUT = "KICK_OUT";
    private ImageView mIvSettings;
    private Button mBtnLogin;
    private EditText mEtUserName;
    private ImageButton mIbClearUserName;
    private EditText mEtPwd;
    private CheckBox mCheckBoxShowOrHidePwd;
    private EditText mEtImgVerificationCode;
    private ImageView mIvVerificationCode;
    private CheckBox mCheckBoxRememberPwd;
    private TextView mTvForgetPwd;
    private TextView mTvUserAgreement;
    /**
     * Random id of the captcha image currently shown; each captcha request replaces it, and login
     * sends it as the guid alongside the typed code.
     */
    private String mUUID;
    private Subscription subscription;
    private String update_Msg;
    private String update_Url;
    private boolean update_is_constraint;
    private TextView textView_precent;
    private TextProgressBar progressBar;
    /**
     * Byte offset where the download resumes; set on the UI thread before the download thread
     * starts and read inside that thread.
     */
    private long current;
    private Thread thread;
    /**
     * Target file of the current download; the installer in getPerssion reads it after the
     * download completes or when a finished file is found.
     */
    private File file;
    /**
     * Update dialog; getPerssion, the close icon, the download error path and the permission
     * screen all dismiss it or look up views in it.
     */
    private AlertDialog dialog;

    /**
     * The handler is created while the activity is constructed on the main thread, so messages
     * sent from the download thread are handled there and can touch the progress bar.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 10 is handled; onProgress in startUpdateService sends it with the
            // progress count in arg1. setProgress(count) then overrides the one-step increment.
            if(msg.what== 10) {
                int count = msg.arg1;
                progressBar.incrementProgressBy(1);
                progressBar.setProgress(count);
            }
        }
    };

    public static void start(final Context context) {
        start(context, false);
    }
    /**
     * kickOut travels as an extra under KICK_OUT and is read by onParseIntent during initView; the
     * plain overload passes false.
     */
    public static void start(final Context context, boolean kickOut) {
        final Intent intent = new Intent(context, LoginActivity.class);
        // 若activity当前实例在栈顶，则不会重新创建一个新的实例，只会调用实例的onNewIntent()方法
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        context.startActivity(intent);
    }

    @Override
    protected boolean isStatusBarDarkFontEnabled() {
        return true;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // The intent must be parsed before the views are looked up, so a kick-out wipes the
        // temporary user info before anything is filled in.
        onParseIntent();
        mIvSettings = findViewById(R.id.iv_login_top_bar_settings);
        mBtnLogin = findViewById(R.id.btn_login);
        mIbClearUserName = findViewById(R.id.ib_clear);
        mCheckBoxShowOrHidePwd = findViewById(R.id.cb_show_or_hide_pwd);
        mIvVerificationCode = findViewById(R.id.iv_img_verification_code);
        mCheckBoxRememberPwd = findViewById(R.id.checkbox_remember_pwd);
        mTvForgetPwd = findViewById(R.id.tv_forget_pwd);
        mEtUserName = findViewById(R.id.et_username);
        mEtPwd = findViewById(R.id.et_pwd);
        mEtImgVerificationCode = findViewById(R.id.et_verification_code);
        mTvUserAgreement = findViewById(R.id.tv_user_agreement);
    }

    /**
     * Asks the server for version info, sending the installed version name, and opens the update
     * dialog only when the server version is newer.
     */
    private void UpDateApp() {
//      版本更新
        final Disposable subscribeUpdate = mNetWorkRequestManager.getJsonRequest()
                .getUpCode(AppVersionUtil.getInstance().getVersionName(this))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(item -> {
                            if (item == null) {
                                return;
                            }
                            String version = item.getVersion();
                            // Dots are removed and the remaining digits are compared as an integer
                            // with the installed version code. For example, "2.1.0" becomes 210,
                            // so the dialog appears when the installed code is 209 but not when it
                            // is 210.
                            String versionDataToInt = version.replace(".", "");
                            Log.i("TAG", "" + version);
                            int Norder = Integer.parseInt(versionDataToInt);
                            int versionCode = AppVersionUtil.getInstance().getVersionCode(this);
                            if (Norder > versionCode) {
                                update_Msg = item.getDescription();
                                update_Url = item.getApkUrl();
                                update_is_constraint = item.isIs_constraint();
                                showUpdateDialog();
                            }
                        }
                        , new HttpHelper.HttpErrorConsumer(errorMsg -> {
                            // An error whose text equals this exact literal means no version item
                            // came back; it is dropped silently rather than shown as a toast.
                            if (errorMsg.equals("发生错误:item is null"))
                                return;
                            showLongToast(errorMsg);
                            Log.i("TAG", errorMsg);
                        }));
        mDisposables.add(subscribeUpdate);
    }

    /**
     * Builds the update dialog from the updateui layout and sizes it to three quarters of the
     * screen. Because it is not cancelable, the close icon is the only way out, and that icon is
     * hidden when the update is mandatory.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.updateui, null);
        ImageView ivClose = view.findViewById(R.id.update_close);
        TextView textView_title = view.findViewById(R.id.update_text_title);
        TextView textView_message = view.findViewById(R.id.update_text_update_message);
        // The progress bar is stored in a field so the handler and startUpdateService can update
        // it after the dialog is built.
        progressBar = view.findViewById(R.id.update_progress);
        Button button = view.findViewById(R.id.update_btn);

        textView_title.setText("新功能上线啦");
        textView_message.setText(update_Msg);
        if(update_is_constraint){
            ivClose.setVisibility(View.GONE);
        }else {
            ivClose.setVisibility(View.VISIBLE);
        }

        ViewTreeObserver vto2 = progressBar.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself on the first layout pass and does nothing else.
                progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the button swaps the message and button for the progress bar, so the
                // user cannot start a second download while one is running; onError shows the
                // button again.
                textView_message.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                textView_title.setText("正在下载，请稍侯...");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                //开启下载任务
                startUpdateService();
            }
        });

        builder.setView(view);
        builder.setCancelable(false);
        dialog = builder.create();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消更新请求
                RetrofitHttp.getInstance().close();
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // The size is set after show(). For example, a 1080x1920 display gives a dialog of
        // 810x1440 pixels, because the casts truncate 0.75 times each dimension.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width = (int) (width * 0.75);
        params.height = (int) (height * 0.75);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Picks a start offset from the saved progress, then downloads on a new thread. The local file
     * name is the last URL segment, so ".../app.apk" is stored as "/downlaod/app.apk" under the
     * app root.
     */
    private void startUpdateService() {
        int progress = 0;
        long startPosition = 0;
        //文件路径
        file = new File(ErpConstants.APP_ROOT_PATH + "/downlaod/" + update_Url.substring(update_Url.lastIndexOf("/")+1));
        //判断文件是否存在（空文件没有可续传的内容）
        if (file.exists() && file.length() > 0) {
            //获取断点与已下载比例
            long readLength = 0;
            // The saved byte count is keyed by the download URL, so a different URL starts from
            // zero.
            readLength = SPDownloadUtil.getInstance().get(update_Url,0);
            // The percentage uses the file's current size. For example, a 4000-byte file with 1000
            // saved bytes resumes at offset 1000 with the bar at 25.
            int readProgress = (int) (readLength * 100 / file.length());
            //是否已下载完成
            if(readLength ==file.length()){
                if(SPDownloadUtil.getInstance().get("update",0) != 100){
                    //安装
                    getPerssion();
                    return;
                }else{
                    file.delete();
                    SPDownloadUtil.getInstance().save("update",0);
                }
            }else{
                progress = readProgress;
                startPosition = readLength;
            }
        }
        // The offset is copied into the field because the anonymous thread reads current rather
        // than the local variable.
        current = startPosition;
        progressBar.setProgress(progress);
        //开启下载任务
        thread = new Thread() {
            @Override
            public void run() {
                // downloadFile receives the resume offset, the URL and the file name, and reports
                // back through the callback on the download thread. Each callback therefore goes
                // through the handler or runOnUiThread before touching views.
                RetrofitHttp.getInstance().downloadFile(current, update_Url,
                        update_Url.substring(update_Url.lastIndexOf("/")+1), new DownloadCallBack() {
                            @Override
                            public void onProgress(int count) {
                                Message msg = new Message();
                                msg.what = 10;
                                msg.arg1 = count;
                                handler.sendMessage(msg);
                            }
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "下载完成");
                                //安装
                                runOnUiThread(() -> getPerssion());
                            }
                            @Override
                            public void onError(String e) {
                                Log.d(TAG, "下载发生错误--"+e);
                                // 提示失败并重新显示下载按钮，以便重试
                                runOnUiThread(() -> {
                                    showShortToast(getString(R.string.update_dialog_fail));
                                    // The button is found through the dialog rather than a
                                    // captured reference, because this callback runs long after
                                    // showUpdateDialog has returned.
                                    dialog.findViewById(R.id.update_btn).setVisibility(View.VISIBLE);
                                });
                            }
                        });
            }
        };
        thread.start();
    }

    /**
     * Runs only when the activity was started with a kick-out flag. It then clears the temporary
     * user info and explains which kind of client took over the session.
     */
    private void onParseIntent() {
        boolean kickOut = getIntent().getBooleanExtra(KICK_OUT, false);
        if (!kickOut) {
            return;
        }
        // 不自动填充密码
        mSpUtils.put("sp_key_erp_user_info_temp", "");

        Integer clientType = NIMClient.getService(AuthService.class).getKickedClientType();
        String client;
        // Client type 4 or 64 is shown as desktop, 16 as web and 32 as server; any other value
        // falls back to mobile.
        switch (clientType) {
            case 4:
                client = "电脑端";
                break;
            case 16:
                client = "网页端";
                break;
            case 32:
                client = "服务端";
                break;
            case 64:
                client = "电脑端";
                break;
            default:
                client = "移动端";
                break;
        }
        ErpCommonDialog dialog = new ErpCommonDialog.Builder(this)
                .setTitle(getString(R.string.kickout_notify))
                .setMessage(String.format(getString(R.string.kickout_content), client))
                .setRightBtnText(getString(R.string.ok))
                .create();
        dialog.show();
    }

    @Override
    protected void initEvent() {
        mIvSettings.setOnClickListener(this);
        mIbClearUserName.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);
        mIvVerificationCode.setOnClickListener(this);
        // The remember-password choice is saved as soon as it changes, not only on a successful
        // login. initData reads it back on the next launch.
        mCheckBoxRememberPwd.setOnCheckedChangeListener((buttonView, isChecked)
                -> mSpUtils.put("sp_key_erp_is_remember_pwd_checked", isChecked));
        mCheckBoxShowOrHidePwd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mEtPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance());
            // 切换后将EditText光标置于末尾
            mEtPwd.setSelection(mEtPwd.length());
        });
        mTvUserAgreement.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        boolean isRememberPwd;
        // The user name is restored first, because the saved password is looked up under a key
        // that ends with that name.
        String userName = mSpUtils.getString("sp_key_erp_login_user_name", "");
        mEtUserName.setText(userName);
        isRememberPwd = mSpUtils.getBoolean("sp_key_erp_is_remember_pwd_checked", false);
        mCheckBoxRememberPwd.setChecked(isRememberPwd);
        if (isRememberPwd) {
            String pwd = mSpUtils.getString("sp_key_erp_login_pwd_" + userName, "");
            mEtPwd.setText(pwd);
        }

        // The captcha and the version check are started only after the fields are filled; each
        // subscription is added to mDisposables.
        requestImgValidateCode();
        UpDateApp();
    }

    /**
     * Each call makes a new UUID, so the image, and the guid that login sends, always belong to
     * the latest request. The numeric arguments are passed unchanged to the request.
     */
    private void requestImgValidateCode() {
        mUUID = UUID.randomUUID().toString();
        final Disposable subscribe = mNetWorkRequestManager.getCommonRequest()
                .requestImgValidateCode(mUUID, 120, 54, 32f)
                .flatMap(responseBody -> Observable.fromArray(responseBody.bytes()))
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bytes -> {
                    GlideApp.with(this)
                            .asDrawable()
                            .load(bytes)
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(mIvVerificationCode);
                    // Any code typed for the previous image is cleared once the new image is
                    // loaded.
                    mEtImgVerificationCode.getText().clear();
                }, new HttpHelper.HttpErrorConsumer(this::showShortToast));
        mDisposables.add(subscribe);
    }

    @Override
    protected void onNonFastDoubleClick(View v, int viewId) {
        // Clicks arrive here after the base class filters out fast repeats. Forget password,
        // settings and user agreement show only a toast; any unlisted id is logged as an error.
        switch (viewId) {
            case R.id.iv_img_verification_code:
                requestImgValidateCode();
                break;
            case R.id.tv_forget_pwd:
                showShortToast("忘记密码");
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.ib_clear:
                mEtUserName.getText().clear();
                break;
            case R.id.iv_login_top_bar_settings:
                showShortToast("设置");
                break;
            case R.id.tv_user_agreement:
                showShortToast("用户协议");
                break;
            default:
                LogUtil.e(TAG, "onClick: error click event,viewId == " + viewId);
                break;
        }
    }

    /**
     * Checks user name, password and captcha code in that order, stopping at the first empty one
     * with focus and a toast.
     */
    private void login() {
        final String userName = mEtUserName.getText().toString();
        final String pwd = mEtPwd.getText().toString();
        final String imgCode = mEtImgVerificationCode.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            mEtUserName.requestFocus();
            showShortToast("请输入用户名");
            return;
        }
        // 存储输入框中的输入的用户名，供下次登录时填充
        mSpUtils.put("sp_key_erp_login_user_name", userName);

        if (TextUtils.isEmpty(pwd)) {
            mEtPwd.requestFocus();
            showShortToast("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(imgCode)) {
            mEtImgVerificationCode.requestFocus();
            showShortToast("请输入验证码");
            return;
        }
        final LoginRequestInput input = new LoginRequestInput();
        input.setUserName(userName);
        input.setPassword(pwd);
        input.setImgCode(imgCode);
        input.setGuid(mUUID);
        // On success the password is stored under a per-user key when remember is checked. The
        // temporary user info is then updated and persisted through LoginUtil, and the NetEase IM
        // login starts.
        doLogin(input, context -> {
                    // 若保存密码复选框已选中，则存储用户名对应的密码到本地
                    if (mCheckBoxRememberPwd.isChecked()) {
                        mSpUtils.put("sp_key_erp_login_pwd_" + userName, pwd);
                    }
                    mErpUserInfoTemp.setUserName(userName);
                    mErpUserInfoTemp.setPwd(pwd);
                    LogUtil.i(TAG, "login: ");
                    // 更新保存在当前上下文的ErpUserInfoTemp变量和SharedPreferences中登录用户信息
                    LoginUtil.getInstance().updateErpUserInfoTemp(context);
                    // 登录网易云信
                    requestNeteaseAccountInfo();
                },
                new HttpHelper.HttpErrorConsumer(errorMsg -> {
                    showLongToast(errorMsg);
                    // 重置验证码
                    mEtImgVerificationCode.getText().clear();
                    requestImgValidateCode();
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!is_first) {
            if (isAppOnForeground()) {
                if (dialog != null) {
                    if (dialog.isShowing()) {

                    }
                }
            }
        }
        // is_first is cleared after the first resume, so the block above is evaluated only on
        // later resumes.
        is_first = false;
    }
    /**
     *  动态获取权限
     */
    private void getPerssion(){
        // On API 26 and higher, installing needs the unknown-sources permission. Without it, the
        // settings screen opens and no install happens here; with it, or on older versions, the
        // APK in file is installed and the dialog is closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isHasInstallPermissionWithO(mContext)) {
                startInstallPermissionSettingActivity(mContext);
                return;
            }else {
                AppVersionUtil.getInstance().installApp(file,this);
                dialog.dismiss();
            }
        }else {
            AppVersionUtil.getInstance().installApp(file,this);
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base class's press-again-to-exit handling instead of simply
        // finishing the activity.
        pressBackKeyAgainToExit();
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    private void startInstallPermissionSettingActivity(Context context) {
        if (context==null){
            return;
        }

        Intent intent = new Intent();
        // The package URI points the settings screen at this app. The context is cast to Activity,
        // so callers must pass an activity context; getPerssion passes mContext.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //此方法需要API>=26才能使用
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        ((Activity)context).startActivity(intent);
        // The update dialog is closed while the user grants the permission, and a toast tells them
        // what to enable.
        dialog.dismiss();
        Toast.makeText(context, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * 8.0及以上判断是否有未知来源应用的安装权限
     */
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

}
