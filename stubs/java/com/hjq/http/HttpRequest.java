package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.config.IRequestType;
import com.hjq.http.exception.HttpException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for EasyHttp: a GET or POST of a request object. Its fields (by their declared names;
 * static, transient, {@link HttpIgnore} and null ones left out) go out as query parameters (GET)
 * or as a form or JSON body as {@link IRequestType#getBodyType()} says (POST, FORM by default).
 */
public final class HttpRequest {

    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final LifecycleOwner mOwner;
    private final String mMethod;
    private IRequestApi mApi;

    HttpRequest(LifecycleOwner owner, String method) {
        mOwner = owner;
        mMethod = method;
    }

    public HttpRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    /**
     * Only onHttpSuccess or onHttpFail reaches the listener here. EasyHttp itself also calls the
     * listener's onHttpStart before a request and onHttpEnd after it.
     */
    public <T> void request(OnHttpListener<T> listener) {
        EasyConfig config = EasyConfig.getInstance();
        String path = mApi.getApi();
        HttpUrl url;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            url = HttpUrl.get(path);
        } else {
            String host = mApi instanceof IRequestServer ? ((IRequestServer) mApi).getHost() : config.getServer().getHost();
            url = HttpUrl.get(host.endsWith("/") ? host : host + "/").resolve(path);
        }
        Map<String, Object> params = fields(mApi);
        Request.Builder builder = EasyHttp.withHeaders(new Request.Builder());
        if ("GET".equals(mMethod)) {
            HttpUrl.Builder query = url.newBuilder();
            params.forEach((k, v) -> query.addQueryParameter(k, String.valueOf(v)));
            builder.url(query.build()).get();
        } else {
            BodyType type = mApi instanceof IRequestType ? ((IRequestType) mApi).getBodyType() : BodyType.FORM;
            RequestBody body;
            if (type == BodyType.JSON) {
                body = RequestBody.create(GSON.toJson(params), JSON);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                params.forEach((k, v) -> form.add(k, String.valueOf(v)));
                body = form.build();
            }
            builder.url(url).post(body);
        }
        Type resultType = resultType(listener);
        // The call is never cancelled when the owner is destroyed; only its callbacks are dropped.
        // EasyHttp itself cancels requests bound to a destroyed owner.
        config.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, new HttpException("Request failed: " + e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    if (!response.isSuccessful()) {
                        throw new HttpException("HTTP " + response.code() + " " + response.message());
                    }
                    ResponseBody body = response.body();
                    // The reply is decoded right here: raw bytes, text or Gson. EasyHttp itself
                    // hands it to the request handler set in its configuration.
                    if (resultType == ResponseBody.class) {
                        // read here, off the main thread; the listener gets an unclosed body
                        result = ResponseBody.create(body.bytes(), body.contentType());
                    } else {
                        String text = body.string();
                        result = resultType == String.class ? text : GSON.fromJson(text, resultType);
                    }
                } catch (HttpException e) {
                    fail(listener, e);
                    return;
                } catch (Exception e) {
                    fail(listener, new HttpException("Bad reply: " + e.getMessage(), e));
                    return;
                } finally {
                    response.close();
                }
                @SuppressWarnings("unchecked")
                T value = (T) result;
                EasyHttp.runOnMain(mOwner, () -> listener.onHttpSuccess(value));
            }
        });
    }

    private void fail(OnHttpListener<?> listener, Exception e) {
        EasyHttp.runOnMain(mOwner, () -> listener.onHttpFail(e));
    }

    private static Map<String, Object> fields(Object api) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || field.isAnnotationPresent(HttpIgnore.class) || params.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(api);
                    if (value != null) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    /** The type argument the listener gives OnHttpListener, Object if it cannot be found. */
    private static Type resultType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnHttpListener.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
                }
            }
        }
        return Object.class;
    }
}
