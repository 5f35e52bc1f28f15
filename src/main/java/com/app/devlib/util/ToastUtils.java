/*
 * Toast helpers. They need a thread with a Looper, which SystemBiz callbacks have because they run
 * on the main thread.
 */
package com.app.devlib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Gravity with zero offsets; for example, Gravity.CENTER puts the toast in the middle of
        // the screen.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
