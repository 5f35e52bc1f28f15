/*
 * Reads and writes strings in the private "ral" preferences file, which holds keys such as token
 * and select_box.
 */
package com.app.devlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ral", Context.MODE_PRIVATE);
    }

    //value 为 null 时删除
    public static void saveData(Context context, String key, String value) {
        // apply writes to disk in the background, but getData sees the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getData(Context context, String key) {
        // Returns null for keys never saved or since removed.
        return prefs(context).getString(key, null);
    }
}
