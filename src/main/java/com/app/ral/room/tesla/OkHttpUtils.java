/*
 * Blocking HTTP client for the car API. post sends a form and get appends the params as a query;
 * both go through execute. execute adds a Bearer header when a token is given and passes the body
 * to onCarSuccessString, or any failure to onError, on the calling thread. It uses its own
 * OkHttpClient rather than OkGo's, so the login token header is not added.
 */
package com.app.ral.room.tesla;

import com.app.devlib.biz.SystemBiz;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 车辆接口的同步请求，token 放在 Authorization 头
 */
public class OkHttpUtils {
    private static final OkHttpUtils instance = new OkHttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpUtils getInstace() {
        return instance;
    }

    public void post(String url, Map<String, String> params, String token, AbstractNetWorkCallback<?> callback) {
        execute(new Request.Builder().url(url).post(SystemBiz.form(params)), token, callback);
    }

    public void get(String url, Map<String, String> params, String token, AbstractNetWorkCallback<?> callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // addQueryParameter encodes the value, and a null value adds the bare name.
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        execute(new Request.Builder().url(builder.build()), token, callback);
    }

    private void execute(Request.Builder request, String token, AbstractNetWorkCallback<?> callback) {
        // Example: token abc gives the header "Authorization: Bearer abc".
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (Response response = client.newCall(request.build()).execute()) {
            // A non-2xx reply becomes an exception, so it reaches onError as text such as "HTTP
            // 401".
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            callback.onCarSuccessString(response.body().string());
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }
}
