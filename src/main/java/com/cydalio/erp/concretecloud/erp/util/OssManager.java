/*
 * Uploads a local file, a byte array or a content Uri to an Alibaba Cloud OSS bucket with
 * temporary STS credentials. init must run before any upload: it builds the shared static client
 * with timeouts, concurrency and retry limits, records the bucket name and returns the singleton.
 * Each upload joins a directory prefix and object key, passes progress and completion to an
 * OnPushStateListener, and stores its task in a static field so cancelPush can stop the latest
 * one.
 */
package com.cydalio.erp.concretecloud.erp.util;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.cydalio.cucc.httprequestlib.network.ServerHost;
import com.cydalio.erp.concretecloud.im.CUCCApplication;

public class OssManager {
    /**
     * Private so the only instance is the one in SingleHolder.
     */
    private OssManager() {
    }

    /**
     * Sets the static bucketName, but the upload methods take their bucket as an argument and do
     * not read this field.
     */
    public OssManager init(String accessKeyId, String secretKeyId, String securityToken ,String mbucketName){

        bucketName = mbucketName;

        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are 150 * 1000 = 150000 ms, which is 150 seconds.
        conf.setConnectionTimeout(150 * 1000); // 连接超时
        conf.setSocketTimeout(150 * 1000); // socket超时
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken);
        // Each call replaces the shared client, so later uploads use the most recent credentials.
        oss = new OSSClient(getContext(), endpoint, credentialProvider,conf);
        // Returns the same object that getInstance returns.
        return SingleHolder.INSTANCE;
    }


    /**
     * Static and null until init runs; every upload method dereferences it.
     */
    private static OSS oss;

    public void  upload(String mBucketName, String mObjectKey,  String mLocalFilePath,String directory, OnPushStateListener onPushProgressListener){

        // Plain concatenation with no separator: directory "AppImg" and key "/a.jpg" give
        // "AppImg/a.jpg", so the caller must supply the slash.
        String objectKey = directory + mObjectKey;
        PutObjectRequest mPutObjectRequest = new PutObjectRequest(mBucketName, objectKey, mLocalFilePath);

        // Progress is guarded against a null listener, but the success and failure callbacks call
        // it directly, so completion reporting needs a listener.
        mPutObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
            if (onPushProgressListener != null) {
                onPushProgressListener.onProgress(request, currentSize, totalSize);
            }
        });

        // Starts the upload asynchronously and overwrites the stored task, so only the latest
        // upload stays cancellable.
        mOSSAsyncTask = oss.asyncPutObject(mPutObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onPushProgressListener.onSuccess(request,result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onPushProgressListener.onFailure(request,clientException,serviceException);
            }
        });
    }

    /**
     * Same flow as upload, but the content comes from a byte array in memory.
     */
    public void  uploadByte(String mBucketName, String mObjectKey,  byte[] uploadBytes,String directory, OnPushStateListener onPushProgressListener){

        String objectKey = directory + mObjectKey;
        PutObjectRequest mPutObjectRequest = new PutObjectRequest(mBucketName, objectKey, uploadBytes);

        mPutObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
            if (onPushProgressListener != null) {
                onPushProgressListener.onProgress(request, currentSize, totalSize);
            }
        });

        mOSSAsyncTask = oss.asyncPutObject(mPutObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onPushProgressListener.onSuccess(request,result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onPushProgressListener.onFailure(request,clientException,serviceException);
            }
        });
    }

    /**
     * Same flow as upload, but the content is read from a Uri.
     */
    public void  uploadUri(String mBucketName, String mObjectKey,  Uri uploadUri,String directory, OnPushStateListener onPushProgressListener){

        String objectKey = directory + mObjectKey;
        PutObjectRequest mPutObjectRequest = new PutObjectRequest(mBucketName, objectKey, uploadUri);

        mPutObjectRequest.setProgressCallback((request, currentSize, totalSize) -> {
            if (onPushProgressListener != null) {
                onPushProgressListener.onProgress(request, currentSize, totalSize);
            }
        });

        mOSSAsyncTask = oss.asyncPutObject(mPutObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onPushProgressListener.onSuccess(request,result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onPushProgressListener.onFailure(request,clientException,serviceException);
            }
        });
    }

    /**
     * Holds only the most recently started upload task.
     */
    private static OSSAsyncTask mOSSAsyncTask;

    //关闭上传
    public void cancelPush() {
        // Cancels only a task that is still running; otherwise the call does nothing.
        if (mOSSAsyncTask != null && !mOSSAsyncTask.isCanceled() && !mOSSAsyncTask.isCompleted()) {
            mOSSAsyncTask.cancel();
        }
    }

    /**
     * Resolved through ServerHost.of once, when the class initialises.
     */
    public static String endpoint = ServerHost.of("oss-cn-beijing.aliyuncs.com");
    public static String bucketName = "jykj-files";
    /**
     * The directory prefixes carry no trailing slash; the album cover and storytelling cover
     * constants hold the same prefix.
     */
    public static String DIRECTORY_IMAGE = "AppImg"; //图片
    public static String DIRECTORY_GROUP_AVATAR = "AppImg/groupAvatar";//群头像
    public static String DIRECTORY_ALBUM_AVATAR = "AppImg/albumAvatar";//电子相册封面
    public static String DIRECTORY_AVATAR = "AppImg/avatar";//用户头像
    public static String DIRECTORY_VIDEO = "AppVideo"; //视频
    public static String DIRECTORY_AUDIO = "AppAudio";//音频
    public static String DIRECTORY_STORYTELLING_AVATAR = "AppImg/albumAvatar";//讲故事封面
    public static String protocol = "https://";

    public interface OnPushStateListener {

        void onProgress(PutObjectRequest request, long currentSize, long totalSize);

        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);

        void onSuccess(PutObjectRequest request, PutObjectResult result);
    }

    /**
     * The holder class loads on the first getInstance call, which creates the instance lazily with
     * thread safety from class loading.
     */
    private static class SingleHolder {
        private static OssManager INSTANCE = new OssManager();
    }

    public static OssManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The application object is the context handed to the OSS client.
     */
    public static Context getContext() {
        return CUCCApplication.getInstance();
    }

}
