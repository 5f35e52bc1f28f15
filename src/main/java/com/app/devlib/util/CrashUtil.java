/*
 * Stores and uploads crash logs. crashDir is the folder CrashHandler writes to. uploadCrashToCloud
 * posts each file there as multipart and deletes it only once the server accepts it, so files that
 * fail stay for a later call. isNetworkOnline lets callers check connectivity first. Both
 * isNetworkOnline and uploadCrashToCloud rely on App.instance.
 */
package com.app.devlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.devlib.app.App;
import com.app.devlib.biz.SystemBiz;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CrashUtil {

    public static File crashDir(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        // mkdirs does nothing when the folder already exists, so every call returns the same
        // folder.
        dir.mkdirs();
        return dir;
    }

    public static boolean isNetworkOnline() {
        ConnectivityManager cm = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the result is offline.
        return info != null && info.isConnected();
    }

    /**
     * 上传保存的崩溃日志，服务器接收后删除
     */
    public static void uploadCrashToCloud() throws IOException {
        for (File file : crashDir(App.instance).listFiles()) {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file))
                    .build();
            Request request = new Request.Builder().url(Urls.upload_crash).post(body).build();
            try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                // A file is deleted only when the HTTP reply succeeds and the envelope code is 0.
                // A missing code counts as -1 and keeps the file.
                if (response.isSuccessful() && SystemBiz.getJSONObject(response.body().string()).optInt("code", -1) == 0) {
                    file.delete();
                }
            }
        }
    }
}
