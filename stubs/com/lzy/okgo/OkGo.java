/*
 * Stand-in for the OkGo library, which no registry serves: the global settings that App sets and an
 * OkHttp client built from them (timeouts, cookie store, and a reply cache for REQUEST_FAILED_READ_CACHE).
 */
package com.lzy.okgo;

import android.app.Application;
import android.util.Log;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class OkGo {
    private static OkGo instance;
    private static Application context;
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    /**
     * Replies stay only in this in-memory map and are lost when the process ends, unlike OkGo,
     * which keeps its cache in a database.
     */
    private final Map<String, Response> cache = new ConcurrentHashMap<>();

    public static void init(Application app) {
        context = app;
    }

    public static Application getContext() {
        return context;
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public OkGo debug(String tag) {
        builder.addInterceptor(chain -> {
            Log.d(tag, chain.request().method() + " " + chain.request().url());
            return chain.proceed(chain.request());
        });
        return this;
    }

    public OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** -1 keeps cached replies with no expiry */
    public OkGo setCacheTime(long millis) {
        cacheTime = millis;
        return this;
    }

    public OkGo setCookieStore(PersistentCookieStore store) {
        builder.cookieJar(store);
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = builder.addInterceptor(this::cache).build();
        return client;
    }

    // keeps each good JSON reply; a request that fails is answered with the last one for the same request
    private Response cache(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (cacheMode != CacheMode.REQUEST_FAILED_READ_CACHE) return chain.proceed(request);
        Buffer body = new Buffer();
        if (request.body() != null) request.body().writeTo(body);
        String key = request.method() + " " + request.url() + " " + body.readUtf8();
        try {
            Response response = chain.proceed(request);
            MediaType type = response.body().contentType();
            if (response.isSuccessful() && type != null && "json".equals(type.subtype())) {
                cache.put(key, response.newBuilder().body(response.peekBody(Long.MAX_VALUE)).build());
            }
            return response;
        } catch (IOException e) {
            Response hit = cache.get(key);
            if (hit == null || cacheTime >= 0 && System.currentTimeMillis() - hit.receivedResponseAtMillis() > cacheTime) throw e;
            return hit.newBuilder().request(request).body(hit.peekBody(Long.MAX_VALUE)).build();
        }
    }
}
