package com.hjq.http.listener;

import java.io.File;

/**
 * Stand-in for EasyHttp: the progress of a download, on the main thread: start, progress changes,
 * success or failure, end.
 */
public interface OnDownloadListener {

    default void onDownloadStart(File file) {
    }

    void onDownloadProgressChange(File file, int progress);

    void onDownloadSuccess(File file);

    void onDownloadFail(File file, Exception e);

    default void onDownloadEnd(File file) {
    }
}
