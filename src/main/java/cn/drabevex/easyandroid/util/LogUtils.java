/*
 * Logs errors under one tag. A null message is logged as "null".
 */
package cn.drabevex.easyandroid.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EasyAndroid";

    public static void e(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
