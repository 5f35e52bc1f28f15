/*
 * Central HTTP layer. call sends a form POST with the saved login token through the shared OkGo
 * client and hands status and raw body to the main thread. post reads that body as a
 * {code,msg,data} envelope and deserializes data with Gson, and postList does the same for a list
 * type. getJSONObject and form are helpers that other classes also use, for lenient JSON reading
 * and null-skipping form bodies.
 */
package com.app.devlib.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.devlib.listeners.OnHttpRequestListListener;
import com.app.devlib.listeners.OnHttpRequestListener;
import com.app.devlib.models.AppVersionBean;
import com.app.devlib.util.SharedPrefUtils;
import com.app.devlib.util.Urls;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SystemBiz {
    /**
     * Shared Gson instance; AbstractNetWorkCallback also uses it to parse car replies.
     */
    public static final Gson gson = new Gson();

    /**
     * Never throws: unparsable or null text yields an empty object, so the opt* calls fall back to
     * their defaults.
     */
    public static JSONObject getJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void appVersion(Context context, OnHttpRequestListener<AppVersionBean> listener) {
        post(context, Urls.app_version, new HashMap<>(), AppVersionBean.class, listener);
    }

    /**
     * 表单POST，带登录token；回复 {"code":0,"msg":"..","data":..} 的data按type解析，
     * 失败时status非0、data为null，结果回到主线程
     */
    public static <T> void post(Context context, String url, Map<String, String> params, Type type, OnHttpRequestListener<T> listener) {
        call(context, url, params, (status, text, body) -> {
            JSONObject json = getJSONObject(text);
            // Transport failure wins: -1 or an HTTP code is passed on as is. Otherwise the
            // envelope's code is used, and a missing code becomes -1. Example: HTTP 200 with
            // {"code":3} gives code 3 and null data.
            int code = status == 0 ? json.optInt("code", -1) : status;
            Object data = json.opt("data");
            // msg is the envelope's msg on HTTP success, and otherwise the raw body or exception
            // text. data is deserialized only when code is 0 and the envelope has a data key.
            listener.onResult(code, status == 0 ? json.optString("msg") : text,
                    code == 0 && data != null ? gson.fromJson(data.toString(), type) : null);
        });
    }

    //data 为列表时按 item 类型解析
    public static <T> void postList(Context context, String url, Map<String, String> params, Class<T> item, OnHttpRequestListListener<T> listener) {
        // Builds the List<item> type at runtime so Gson returns a typed list. The cast adapts the
        // list listener to post's single-value listener by method reference.
        post(context, url, params, TypeToken.getParameterized(List.class, item).getType(),
                (OnHttpRequestListener<List<T>>) listener::onResult);
    }

    /**
     * 原样返回回复内容：请求成功status为0，text为回复内容
     */
    public static void call(Context context, String url, Map<String, String> params, OnHttpRequestListener<String> listener) {
        // form drops null values, so a null argument is left out rather than sent empty.
        Request.Builder request = new Request.Builder().url(url).post(form(params));
        String token = SharedPrefUtils.getData(context, "token");
        // Without a saved token, as during login, the request goes out with no token header.
        if (token != null) request.header("token", token);
        // Bound to the main looper, so callbacks reach UI code even though OkHttp calls back on
        // its own threads.
        Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors report status -1, the exception message and a null body.
                main.post(() -> listener.onResult(-1, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully here on the background thread; only the resulting string
                // is handed to the main thread.
                String body = response.body().string();
                // A non-2xx reply keeps its body but reports the HTTP code, e.g. 500, as status.
                int status = response.isSuccessful() ? 0 : response.code();
                // The body is passed as both text and data, so raw callers can use either.
                main.post(() -> listener.onResult(status, body, body));
            }
        });
    }

    public static FormBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }
}
