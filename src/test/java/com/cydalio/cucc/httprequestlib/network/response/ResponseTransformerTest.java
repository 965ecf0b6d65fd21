/*
 * Checks the data or tip a subscriber ends with for each kind of request outcome: a server
 * envelope with a zero or non-zero code, and transport failures raised as errors. Each case goes
 * through outcome, which composes ResponseTransformer.handleResult, sends errors to
 * HttpHelper.HttpErrorConsumer and collects whatever string either side delivers.
 */
package com.cydalio.cucc.httprequestlib.network.response;

import static org.junit.Assert.assertEquals;

import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the user is told for each outcome of a request: the envelope is parsed as Retrofit's Gson
 * converter parses it, then handled by ResponseTransformer and HttpHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseTransformerTest {

    /**
     * Gson fills the generic Response from the JSON envelope, and the TypeToken keeps String as
     * its data type.
     */
    private static Observable<Response<String>> reply(String json) {
        Response<String> response = new Gson().fromJson(json, new TypeToken<Response<String>>() {}.getType());
        return Observable.just(response);
    }

    /** The tip the user gets, or the data when the request succeeded. */
    private static String outcome(Observable<Response<String>> upstream) {
        // Data from onNext and the tip from the error consumer land in one list. Exactly one entry
        // proves the case took one path, not both and not neither.
        List<String> seen = new ArrayList<>();
        upstream.compose(ResponseTransformer.handleResult())
                .subscribe(seen::add, new HttpHelper.HttpErrorConsumer(seen::add));
        assertEquals(1, seen.size());
        return seen.get(0);
    }

    @Test
    public void successHandsOnTheDataContext() {
        assertEquals("<p>note</p>", outcome(reply("{\"ErrorCode\":{\"Code\":\"0\",\"Message\":\"\"},\"DataContext\":\"<p>note</p>\"}")));
    }

    @Test
    public void anErrorCodeShowsTheServersMessage() {
        // A non-zero Code becomes an error whose tip is the envelope's Message rather than the
        // data.
        assertEquals("验证码错误", outcome(reply("{\"ErrorCode\":{\"Code\":\"40001\",\"Message\":\"验证码错误\"},\"DataContext\":null}")));
    }

    @Test
    public void successWithoutDataReachesTheSubscriber() {
        // This envelope has no DataContext at all, and Response<Object> lets the data stay null.
        // The subscriber still runs, which it marks by adding done.
        Response<Object> done = new Gson().fromJson("{\"ErrorCode\":{\"Code\":\"0\",\"Message\":\"\"}}",
                new TypeToken<Response<Object>>() {}.getType());
        List<String> seen = new ArrayList<>();
        Observable.just(done).compose(ResponseTransformer.handleResult())
                .subscribe(result -> seen.add("done"), new HttpHelper.HttpErrorConsumer(seen::add));
        assertEquals(List.of("done"), seen);
    }

    @Test
    public void aFailedConnectionSaysTheNetworkIsDown() {
        assertEquals("糟糕，连不上网了|\u0942･ω･` )", outcome(Observable.error(new ConnectException("refused"))));
    }

    @Test
    public void http401SaysTheLoginExpired() {
        // Retrofit's Response.error builds an unsuccessful response with the given status, so the
        // HttpException carries 401.
        retrofit2.Response<Object> unauthorized = retrofit2.Response.error(401,
                ResponseBody.create("", MediaType.parse("application/json")));
        assertEquals("登录已过期，请重新登录|\u0942･ω･` )", outcome(Observable.error(new HttpException(unauthorized))));
    }

    @Test
    public void anotherHttpErrorIsGeneric() {
        retrofit2.Response<Object> serverError = retrofit2.Response.error(500,
                ResponseBody.create("", MediaType.parse("application/json")));
        // The generic tip embeds the HttpException's message, which Retrofit forms from the status
        // and the response's message: here HTTP 500 Response.error().
        assertEquals("糟糕，出错了HTTP 500 Response.error()|\u0942･ω･` )", outcome(Observable.error(new HttpException(serverError))));
    }
}
