package com.king.zxing;

/**
 * Stand-in for ZXing Lite 1.x (see {@link CaptureHelper}): receives each scan result.
 */
public interface OnCaptureCallback {

    /** @return true if the caller handles the result, false to let CaptureHelper return it. */
    boolean onResultCallback(String result);
}
