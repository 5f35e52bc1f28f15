/*
 * Offers an app update. The text and download URL are set through chained setters, and the button
 * either starts the download service at once or asks for storage permission with request code
 * 87001 and leaves the dialog open. After a grant, the host must call startVersionUpGrade itself.
 * setUpgradeUrl has to come first, or the service receives a null url.
 */
package com.app.ral.views.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.app.devlib.service.VersionUpgradeService;
import com.app.ral.R;

public class VersionUpGradeDialog extends Dialog {
    private final Activity activity;
    private final TextView upgrade_text_tv;
    /**
     * Null until setUpgradeUrl; only passed on to the service.
     */
    private String url;

    public VersionUpGradeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.upgrade_dialog);
        upgrade_text_tv = findViewById(R.id.upgrade_text_tv);
        //有存储权限直接下载，否则申请，结果在 MainActivity.onRequestPermissionsResult
        findViewById(R.id.upgrade_btn).setOnClickListener(v -> {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startVersionUpGrade();
            } else {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 87001);
            }
        });
    }

    public VersionUpGradeDialog setUpgradeText(String text) {
        upgrade_text_tv.setText(text);
        return this;
    }

    public VersionUpGradeDialog setUpgradeUrl(String url) {
        this.url = url;
        return this;
    }

    public void startVersionUpGrade() {
        // The address travels as the url extra, and the dialog closes right after the service is
        // started.
        activity.startService(new Intent(activity, VersionUpgradeService.class).putExtra("url", url));
        dismiss();
    }
}
