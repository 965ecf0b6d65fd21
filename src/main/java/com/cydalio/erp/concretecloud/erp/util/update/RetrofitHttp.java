/*
 * Runs resumable file downloads through one shared Retrofit client that returns RxJava
 * observables. downloadFile builds a Range header from the start offset and any partly downloaded
 * file. It then streams the response into that file at the offset and records the byte count
 * reached after each chunk. Percent progress, completion and errors go to a DownloadCallBack. Each
 * download's subscription goes into a CompositeDisposable so that close can cancel it.
 */
package com.cydalio.erp.concretecloud.erp.util.update;

import android.util.Log;

import com.cydalio.cucc.httprequestlib.network.ServerHost;
import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHttp {
    /**
     * Made lazily by getInstance and reused afterwards.
     */
    private static RetrofitHttp sIsntance;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private Request apiService;
    private final static int DEFAULT_TIMEOUT = 10;
    private static final String TAG = "RetrofitClient";
    private CompositeDisposable disposables;
    public static String baseUrl = "ApiService.BASE_URL";

    /**
     * Private so that getInstance is the only way to create one. It builds the OkHttp client, then
     * a Retrofit with Gson conversion and RxJava 2 call adapters, and finally the Request service
     * used for downloads.
     */
    private RetrofitHttp() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        okHttpClient = new OkHttpClient.Builder()
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerHost.of("https://erp-dev.example/interfaceApi/"))
                .build();

        apiService = retrofit.create(Request.class);
    }

    /**
     * The null check is repeated inside the class lock, so two threads that arrive together still
     * build only one instance.
     */
    public static RetrofitHttp getInstance() {
        if (sIsntance == null) {
            synchronized (RetrofitHttp.class) {
                if (sIsntance == null) {
                    sIsntance = new RetrofitHttp();
                }
            }
        }
        return sIsntance;
    }

    /**
     * Clearing disposes every subscription added since the last downloadFile call, which cancels
     * that download, and the set stays usable afterwards.
     */
    public void close() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    private int number = 0;

    /**
     * range is the byte offset to resume from and also the position where writing starts. filename
     * is resolved inside the app's download folder, which is created if missing. A new
     * CompositeDisposable is made on each call, so close reaches only the latest download.
     */
    public void downloadFile(final long range, final String url, final String filename, final DownloadCallBack downloadCallback) {
        disposables = new CompositeDisposable();
        // Only used to build the Range header; onNext opens the same path again for writing.
        File files = new File(ErpConstants.APP_ROOT_PATH + "/downlaod/", filename);
        //用于已下载文件的断点续传
        String headerRange;
        // The Range header becomes "bytes=<range>-<existing length>". For example, range 0 with a
        // 500-byte file gives "bytes=0-500"; with no file or an empty one it gives "bytes=0-".
        if (files.exists() && files.length() > 0) {
            headerRange = "-" + files.length();
        } else {
            headerRange = "-";
        }
        apiService.requestDownLoad("bytes=" + Long.toString(range) + headerRange, url)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that close can cancel the request.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        InputStream is = null;
                        RandomAccessFile savedFile = null;
                        try {
                            // Counts absolute bytes in the file, starting at the resume offset
                            // rather than at zero.
                            long total = range;
                            byte[] buf = new byte[2048];
                            int len;
                            //文件大小
                            long length = responseBody.contentLength();
                            //返回文件字节数流
                            is = responseBody.byteStream();
                            String dir = ErpConstants.APP_ROOT_PATH + "/downlaod/";
                            File file = new File(dir, filename);
                            File dirFile = new File(dir);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            // 随机访问文件，可以指定断点续传的起始位置
                            savedFile = new RandomAccessFile(file, "rwd");
                            // The file is pre-sized only on a fresh download whose length the
                            // server sends (-1 when it sends none). When resuming, the existing
                            // length is kept and writing starts at the offset.
                            if (range == 0 && length >= 0) {
                                savedFile.setLength(length);
                            }
                            // Writing starts at range, which on a resume is just past the bytes
                            // already saved.
                            savedFile.seek(range);

                            int progress = 0;
                            int progress_tmp = 0;
                            while ((len = is.read(buf)) != -1) {
                                savedFile.write(buf, 0, len);
                                total += len;
                                // After every chunk of up to 2048 bytes, the absolute count is
                                // stored against the url through SPDownloadUtil.
                                SPDownloadUtil.getInstance().save(url, total);
                                // Percent of the file's current length; for example, a fresh
                                // download pre-sized to 1000 bytes gives 50 when total reaches
                                // 500.
                                progress = (int) (total * 100 / savedFile.length());
                                // Reports only when the percentage is positive and differs from
                                // the previous chunk's value, so a run of chunks with the same
                                // percentage produces one call.
                                if (progress > 0 && progress != progress_tmp) {
                                    downloadCallback.onProgress(progress);
                                }
                                progress_tmp = progress;
                            }
                            // Reached only when the stream ends without an exception; any failure
                            // goes to onError instead, with the exception's message.
                            downloadCallback.onCompleted();
                        } catch (Exception e) {
                            Log.d(TAG, "" + e.getMessage());
                            downloadCallback.onError(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Both handles are closed whether the copy ended or failed, and a
                            // failure while closing is only printed.
                            try {
                                if (savedFile != null) {
                                    savedFile.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors raised by the observable itself arrive here instead of in onNext,
                        // and they pass the exception's toString text.
                        downloadCallback.onError(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }

                });


    }

}
