/*
 * Runs on IntentService's worker thread, so a blocking download is allowed. It streams the url
 * extra into upgrade.apk under the app's external files dir, then opens the package installer on
 * that file through a FileProvider URI. Any failure is logged and the install step is skipped.
 */
package com.app.devlib.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lzy.okgo.OkGo;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载新版本apk到应用存储，然后打开安装
 */
public class VersionUpgradeService extends IntentService {

    public VersionUpgradeService() {
        super("VersionUpgradeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The name is fixed, so each run overwrites the previous download.
        File apk = new File(getExternalFilesDir(null), "upgrade.apk");
        Request request = new Request.Builder().url(intent.getStringExtra("url")).build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute();
             BufferedSink sink = Okio.buffer(Okio.sink(apk))) {
            // Checked before anything is written. The exception leads to the catch, which returns,
            // so an error reply is never offered for install.
            if (!response.isSuccessful()) throw new Exception("download failed: " + response.code());
            sink.writeAll(response.body().source());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // getUriForFile throws if no FileProvider is registered under this authority.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the file.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
