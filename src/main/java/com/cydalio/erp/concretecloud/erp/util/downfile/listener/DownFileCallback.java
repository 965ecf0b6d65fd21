package com.cydalio.erp.concretecloud.erp.util.downfile.listener;

import com.cydalio.erp.concretecloud.erp.util.downfile.DownloadInfo;

/**
 * 下载回调接口
 */

public interface DownFileCallback {
    /**
     * 下载进度
     */
    void onProgress(long readLength, long currentLength);

    /**
     * 下载完成
     */
    void onSuccess(DownloadInfo downloadInfo);


    /**
     * 下载失败
     */
    void onFail(String message);


}
