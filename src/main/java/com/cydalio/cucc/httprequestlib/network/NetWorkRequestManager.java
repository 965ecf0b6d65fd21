/*
 * Builds and hands out the Retrofit services for the HTTP API, and turns request objects into JSON
 * bodies. getInstance creates the shared Gson and the singleton. init must then build both
 * Retrofit instances over one OkHttp client, and only after that can getJsonRequest and
 * getCommonRequest lazily create their Request services. Every outgoing request passes through an
 * interceptor that rewrites the User-Agent header, and all state lives in static fields shared by
 * every caller.
 */
package com.cydalio.cucc.httprequestlib.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.cydalio.cucc.httprequestlib.network.request.Request;
import com.cydalio.cucc.httprequestlib.util.SystemUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkRequestManager {
    private static final String TAG = "NetWorkRequestManager";
    /**
     * Created inside getInstance and used by getJsonRequestBody, so it stays null until
     * getInstance has run.
     */
    private static Gson mGson;
    private static volatile NetWorkRequestManager mInstance;
    /**
     * Decodes responses through Gson, so the Request methods obtained from it can return model
     * types.
     */
    private static Retrofit jsonRetrofit;

    /**
     * Has no converter factory, so its Request methods are limited to Retrofit's built-in body
     * types such as ResponseBody and RequestBody.
     */
    private static Retrofit commonRetrofit;


    private static volatile Request jsonRequest;
    private static volatile Request commonRequest;

    /**
     * Double-checked locking on the volatile mInstance, set after mGson, so a thread that sees the
     * instance sees mGson too. mGson is created only here, so getJsonRequestBody needs
     * getInstance to have been called first.
     */
    public static NetWorkRequestManager getInstance() {
        if (mInstance == null) {
            synchronized (NetWorkRequestManager.class) {
                if (mInstance == null) {
                    mGson = new Gson();
                    mInstance = new NetWorkRequestManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Must run before getJsonRequest or getCommonRequest, since both dereference the Retrofit
     * fields set here. Calling it again replaces those fields, but services already cached keep
     * using the old instances.
     */
    public void init(Context context) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Log.e("httplog-----", message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                // Removing the header before adding it leaves a single User-Agent. Its value is
                // the escaped default agent followed by " app/" and the version name, and it is
                // recomputed on every request.
                request = request.newBuilder().removeHeader("User-Agent")
                        .addHeader("User-Agent", getUserAgent(context) + " app/" + SystemUtil.getVersionName(context))
                        .build();
                return chain.proceed(request);
            }
        });
        // One client serves both Retrofit instances, so they share the interceptor, connection
        // pool and dispatcher.
        OkHttpClient client = builder.build();
        jsonRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ServerHost.of("https://api.example/interfaceApi/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        commonRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ServerHost.of("https://api.example/interfaceApi/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public  Request getJsonRequest() {
        // The null check does not run again after entering the lock, so two threads can both create a
        // service. The last write wins.
        if (jsonRequest == null) {
            synchronized (Request.class) {
                jsonRequest = jsonRetrofit.create(Request.class);
            }
        }
        return jsonRequest;
    }


    /**
     * Same lazy creation as getJsonRequest, but from commonRetrofit, so responses are not decoded
     * through Gson.
     */
    public Request getCommonRequest() {
        if (commonRequest == null) {
            synchronized (Request.class) {
                commonRequest = commonRetrofit.create(Request.class);
            }
        }
        return commonRequest;
    }


    /**
     * Serialises any object with the shared Gson into a JSON request body. Gson writes the text
     * "null" for a null object. Only a serialisation exception leaves the string empty, which then
     * becomes an empty body that still carries the JSON media type.
     */
    public RequestBody getJsonRequestBody(Object object) {
        String jsonParamStr = null;
        try {
            jsonParamStr = mGson.toJson(object);
        } catch (Exception e) {
            LogUtil.e(TAG, "getJsonRequestBody: ", e);
        }
        if (TextUtils.isEmpty(jsonParamStr)) {
            jsonParamStr = "";
        }
        LogUtil.i(TAG, "getJsonRequestBody: jsonParamStr--> " + jsonParamStr);
        // FormBody inherits RequestBody's static create, so the result is a plain body holding the
        // given string, not form-encoded data.
        return FormBody.create(jsonParamStr, MediaType.parse("application/json; charset=utf-8"));
    }


    //获取UserAgent
    private static String getUserAgent(Context context) {
        // From API 17 on, prefers the WebView default agent. It falls back to the http.agent
        // system property when that call throws, or on older versions.
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
