/*
 * Retrofit call that streams a file from a full URL, sending the given range header for partial
 * downloads.
 */
package com.cydalio.erp.concretecloud.erp.util.downfile;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HttpService {
    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("range") String range, @Url String fileUrl);
}
