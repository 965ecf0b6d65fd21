package com.cydalio.erp.concretecloud.erp.util.downfile;

/**
 * What a finished download hands its callback.
 */
public class DownloadInfo {
}
