/*
 * Stateless helpers: a foreground check for this app's process, the installed version code, one
 * compound drawable on a TextView, and dp-to-pixel conversion.
 */
package com.app.devlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class Utils {

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the entry whose process name equals the package name; other processes of the
        // app are ignored, and no match returns false.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int obtainVersionCode(Context context) {
        try {
            // Any lookup failure yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 设置文字的图标，position 0 左 1 上 2 右 3 下
     */
    public static void setDrawable(Context context, int position, TextView view, int res) {
        // The other three slots stay null, so any drawables on the other sides are cleared. A
        // position outside 0–3 throws.
        Drawable[] drawables = new Drawable[4];
        drawables[position] = context.getDrawable(res);
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
