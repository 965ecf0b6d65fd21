package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.exception.HttpException;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for EasyHttp: streams a URL into a file, reporting progress in percent, and checks the
 * file's MD5 when one is given (a mismatch deletes the file and fails the download).
 */
public final class DownloadRequest {

    private final LifecycleOwner mOwner;
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private String mMd5;
    private OnDownloadListener mListener;

    DownloadRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest md5(String md5) {
        mMd5 = md5;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The URL is always fetched here. EasyHttp itself first checks an existing file against the
     * given MD5, and on a match it reports success without downloading.
     */
    public void start() {
        Request request = EasyHttp.withHeaders(new Request.Builder()).url(mUrl).method(mMethod.name(), null).build();
        EasyHttp.runOnMain(mOwner, () -> mListener.onDownloadStart(mFile));
        // The call is never cancelled when the owner is destroyed; only its callbacks are dropped.
        // EasyHttp itself cancels requests bound to a destroyed owner.
        EasyConfig.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                end(new HttpException("Download failed: " + e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new HttpException("HTTP " + r.code() + " " + r.message());
                    }
                    save(r.body());
                    end(null);
                } catch (Exception e) {
                    mFile.delete();
                    end(e instanceof HttpException ? e : new HttpException("Download failed: " + e.getMessage(), e));
                }
            }
        });
    }

    private void save(ResponseBody body) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        long total = body.contentLength();
        long done = 0;
        int progress = -1;
        File dir = mFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                digest.update(buffer, 0, n);
                done += n;
                int now = total > 0 ? (int) (done * 100 / total) : 0;
                if (now != progress) {
                    progress = now;
                    EasyHttp.runOnMain(mOwner, () -> mListener.onDownloadProgressChange(mFile, now));
                }
            }
        }
        String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        if (mMd5 != null && !mMd5.isEmpty() && !mMd5.equalsIgnoreCase(md5)) {
            throw new HttpException("MD5 mismatch: expected " + mMd5 + ", got " + md5);
        }
    }

    private void end(Exception error) {
        EasyHttp.runOnMain(mOwner, () -> {
            if (error == null) {
                mListener.onDownloadSuccess(mFile);
            } else {
                mListener.onDownloadFail(mFile, error);
            }
            mListener.onDownloadEnd(mFile);
        });
    }
}
