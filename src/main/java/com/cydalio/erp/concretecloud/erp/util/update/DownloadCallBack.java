/*
 * Callbacks through which a download reports progress, completion or an error message.
 */
package com.cydalio.erp.concretecloud.erp.util.update;

public interface DownloadCallBack {
          void onCompleted();
          void onProgress(int progress);
          void onError(String error);

      }
