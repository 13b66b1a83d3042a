/*
 * Looks up string and drawable resource ids by name in the app package at run time. getIdentifier
 * returns 0 when no such resource exists.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;

public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
