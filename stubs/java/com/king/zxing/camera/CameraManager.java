package com.king.zxing.camera;

import android.graphics.Bitmap;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for ZXing Lite's camera (a device, not rebuilt): it holds the frames the camera "sees".
 * Tests or a run put frames in with {@link #offerFrame}; {@link com.king.zxing.CaptureHelper}
 * takes them one by one while it is resumed ({@link #isOpen()} is then true). The torch and zoom
 * are not modelled.
 */
public final class CameraManager {

    private static final Queue<Bitmap> FRAMES = new ConcurrentLinkedQueue<>();
    private static volatile boolean open;

    private CameraManager() {
    }

    /** Puts a frame in front of the camera. */
    public static void offerFrame(Bitmap frame) {
        FRAMES.add(frame);
    }

    public static void clearFrames() {
        FRAMES.clear();
    }

    /** Whether a scanner is using the camera (between its onResume and onPause). */
    public static boolean isOpen() {
        return open;
    }

    public static void setOpen(boolean isOpen) {
        open = isOpen;
    }

    /** The next frame, or null if there is none. */
    public static Bitmap nextFrame() {
        return FRAMES.poll();
    }
}
