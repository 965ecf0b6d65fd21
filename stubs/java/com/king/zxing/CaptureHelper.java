package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for ZXing Lite 1.x's CaptureHelper (the 1.x API is not served; the served 2.x/3.x have
 * none): a small working replacement decoding with the served com.google.zxing core.
 * <ul>
 * <li>The camera is the plain stand-in {@link CameraManager}: while resumed, a main-thread loop
 * takes its next frame every 100 ms and decodes it (MultiFormatReader, TRY_HARDER; the inverted
 * image too if supportLuminanceInvert; the frame turned 90 degrees too if supportVerticalCode; only
 * the centred square of the viewfinder unless fullScreenScan). The preview surface is not drawn
 * on, the torch view is not used and touches do not zoom.</li>
 * <li>On a result: a 200 ms vibration if vibrate, then the callback. If it returns false and the
 * scan is not continuous, the activity gets RESULT_OK with the text in the extra
 * {@link #SCAN_RESULT} and finishes. A continuous scan goes on; any other stops.</li>
 * </ul>
 */
public class CaptureHelper {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final long FRAME_INTERVAL_MS = 100;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final Runnable poll = this::poll;
    private OnCaptureCallback callback;
    private boolean vibrate;
    private boolean fullScreenScan;
    private boolean verticalCode;
    private boolean luminanceInvert;
    private boolean continuousScan;
    private boolean scanning;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.verticalCode = supportVerticalCode;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.luminanceInvert = supportLuminanceInvert;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public void onCreate() {
        scanning = true;
    }

    public void onResume() {
        CameraManager.setOpen(true);
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, FRAME_INTERVAL_MS);
    }

    public void onPause() {
        handler.removeCallbacks(poll);
        CameraManager.setOpen(false);
    }

    public void onDestroy() {
        scanning = false;
        onPause();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void poll() {
        if (!scanning) return;
        Bitmap frame = CameraManager.nextFrame();
        String text = frame == null ? null : decode(frame);
        if (text != null) onResult(text);
        if (scanning) handler.postDelayed(poll, FRAME_INTERVAL_MS);
    }

    private void onResult(String text) {
        if (!continuousScan) scanning = false;
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(200);
        }
        boolean handled = callback != null && callback.onResultCallback(text);
        if (!handled && !continuousScan) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
            activity.finish();
        }
    }

    private String decode(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = decode(w, h, pixels);
        if (text == null && verticalCode) {
            int[] turned = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) turned[x * h + (h - 1 - y)] = pixels[y * w + x];
            }
            text = decode(h, w, turned);
        }
        return text;
    }

    private String decode(int w, int h, int[] pixels) {
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        if (!fullScreenScan) {
            int s = Math.min(w, h) * 5 / 8;
            source = source.crop((w - s) / 2, (h - s) / 2, s, s);
        }
        String text = decode(source);
        return text == null && luminanceInvert ? decode(source.invert()) : text;
    }

    private String decode(LuminanceSource source) {
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
