package com.cydalio.erp.concretecloud.erp.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.util.update.AppVersionUtil;
import com.cydalio.erp.concretecloud.erp.util.update.DownloadCallBack;
import com.cydalio.erp.concretecloud.erp.util.update.RetrofitHttp;
import com.cydalio.erp.concretecloud.erp.util.update.SPDownloadUtil;

import java.io.File;

/**
 * 版本更新对话框：下载安装包(可断点续传)并交给系统安装
 */
public final class UpdateDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final View mCloseView;
        private final TextView mTitleView;
        private final TextView mLogView;
        private final ProgressBar mProgressView;
        private final TextView mUpdateView;
        private String mDownloadUrl;
        private File mApkFile;

        /**
         * The context must be an Activity: the installer and the permission page are started from
         * it.
         */
        public Builder(Context context) {
            super(context);
            setContentView(R.layout.update_dialog);
            setGravity(Gravity.CENTER);
            setCanceledOnTouchOutside(false);
            mCloseView = findViewById(R.id.iv_update_close);
            mTitleView = findViewById(R.id.tv_update_title);
            mLogView = findViewById(R.id.tv_update_log);
            mProgressView = findViewById(R.id.pb_update_progress);
            mUpdateView = findViewById(R.id.btn_update);
            setOnClickListener(mCloseView, mUpdateView);
        }

        public Builder setVersionName(String name) {
            return setText(R.id.tv_update_version, "V" + name);
        }

        /**
         * A forced update has no close button and cannot be cancelled.
         */
        public Builder setForceUpdate(boolean force) {
            mCloseView.setVisibility(force ? View.GONE : View.VISIBLE);
            return setCancelable(!force);
        }

        public Builder setUpdateLog(CharSequence text) {
            mLogView.setText(text);
            return this;
        }

        public Builder setDownloadUrl(String url) {
            mDownloadUrl = url;
            return this;
        }

        @Override
        public void onClick(View view) {
            if (view == mCloseView) {
                // 取消下载
                RetrofitHttp.getInstance().close();
                dismiss();
            } else if (view == mUpdateView) {
                mLogView.setVisibility(View.GONE);
                mUpdateView.setVisibility(View.GONE);
                mTitleView.setText(R.string.update_dialog_downloading);
                mProgressView.setVisibility(View.VISIBLE);
                download();
            }
        }

        private void download() {
            String name = mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1);
            mApkFile = new File(ErpConstants.APP_ROOT_PATH + "/downlaod/" + name);
            long start = 0;
            if (mApkFile.exists() && mApkFile.length() > 0) {
                // 断点: the bytes already written for this address
                long read = SPDownloadUtil.getInstance().get(mDownloadUrl, 0);
                if (read == mApkFile.length()) {
                    install();
                    return;
                }
                start = read;
            }
            mProgressView.setProgress((int) (mApkFile.length() == 0 ? 0 : start * 100 / mApkFile.length()));
            final long range = start;
            // The download reads the stream on the calling thread, so it gets its own thread.
            new Thread(() -> RetrofitHttp.getInstance().downloadFile(range, mDownloadUrl, name, new DownloadCallBack() {
                @Override
                public void onProgress(int progress) {
                    mProgressView.post(() -> mProgressView.setProgress(progress));
                }

                @Override
                public void onCompleted() {
                    mProgressView.post(() -> install());
                }

                @Override
                public void onError(String error) {
                    mProgressView.post(() -> {
                        Toast.makeText(getContext(), getString(R.string.update_dialog_fail), Toast.LENGTH_SHORT).show();
                        mTitleView.setText(R.string.update_dialog_title);
                        mUpdateView.setVisibility(View.VISIBLE);
                    });
                }
            })).start();
        }

        private void install() {
            Activity activity = (Activity) getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                // 打开"安装未知应用"权限设置页
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                Toast.makeText(activity, "请打开未知应用安装权限", Toast.LENGTH_SHORT).show();
            } else {
                AppVersionUtil.getInstance().installApp(mApkFile, activity);
            }
            dismiss();
        }
    }
}
