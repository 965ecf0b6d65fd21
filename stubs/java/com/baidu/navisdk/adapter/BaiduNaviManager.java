package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the Baidu navigation SDK (see {@link BaiduNaviManagerFactory}): engine set-up.
 */
public class BaiduNaviManager {

    public interface InitListener {
        void onInitSuccess();

        void onInitFailed(String reason);
    }

    private boolean inited;

    /** Makes the folder sdcardRoot/appFolder, then calls the listener on the main thread. */
    public void init(Context context, String sdcardRoot, String appFolder, InitListener listener) {
        File dir = new File(sdcardRoot, appFolder);
        inited = dir.isDirectory() || dir.mkdirs();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (inited) listener.onInitSuccess();
            else listener.onInitFailed("cannot create " + dir);
        });
    }

    public boolean isInited() {
        return inited;
    }
}
