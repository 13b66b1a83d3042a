/*
 * Shows a short toast for a string resource id.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
