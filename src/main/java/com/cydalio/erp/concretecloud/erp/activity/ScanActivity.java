/*
 * Shows a full-screen barcode and QR scanner and hands the decoded text back to the activity that
 * launched it. startScan opens it for a result under REQUEST_CODE_SCAN. initUI builds a
 * CaptureHelper over the surface, viewfinder and torch views, and each lifecycle and touch
 * callback is then forwarded to that helper. Decoded text arrives in onResultCallback, which
 * stores it in the result Intent, while back and the toolbar's left button end the screen with
 * RESULT_CANCELED.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.util.StatusBarUtils;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;

/**
 * 扫一扫界面
 */
public class ScanActivity extends BaseActivity implements OnCaptureCallback {

    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";
    public static final String KEY_TITLE = "key_title";

    /**
     * Callers compare this request code in onActivityResult to pick out replies from this screen.
     */
    public static final int REQUEST_CODE_SCAN = 666;

    private CaptureHelper mCaptureHelper;

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private View ivTorch;
    /**
     * Read from KEY_IS_CONTINUOUS in initUI, and true when the launcher did not put that extra.
     */
    private boolean isContinuousScan;

    public static void startScan(Activity activity, String title, boolean isContinuousScan) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_IS_CONTINUOUS, isContinuousScan);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        initUI();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onNonFastDoubleClick(View v, int id) {
        if (id == R.id.ivLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super: back always sets RESULT_CANCELED with no data and finishes, which
        // also replaces any Intent stored earlier by onResultCallback.
        onCancelScan();
    }

    private void onCancelScan() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initUI() {
        StatusBarUtils.immersiveStatusBar(this, findViewById(R.id.toolbar), 0.2f);

        TextView tvTitle = findViewById(R.id.tvTitle);
        String title = getIntent().getStringExtra(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        ivTorch = findViewById(R.id.ivFlash);
        // The torch button starts hidden, but the same view is still handed to CaptureHelper
        // below.
        ivTorch.setVisibility(View.INVISIBLE);
        isContinuousScan = getIntent().getBooleanExtra(KEY_IS_CONTINUOUS, true);

        // Order kept here: bind the views, register this activity as the callback, call onCreate,
        // then apply the vibrate, full-screen, vertical-code, inverted-luminance and continuous
        // options.
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView, ivTorch);
        mCaptureHelper.setOnCaptureCallback(this);
        mCaptureHelper.onCreate();
        mCaptureHelper.vibrate(true)
                .fullScreenScan(true)
                .supportVerticalCode(true)
                .supportLuminanceInvert(true)
                .continuousScan(isContinuousScan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String result) {
        // A null result changes nothing. Otherwise the text goes under the extra SCAN_RESULT with
        // the code RESULT_CANCELED, so a caller has to read that extra instead of checking for
        // RESULT_OK.
        if (result != null) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("SCAN_RESULT", result);
            setResult(RESULT_CANCELED, i);
        }
        return false;
    }

}
