/*
 * Returns the tmp folder inside the app cache, creating it if it is missing.
 */
package cn.drabevex.easyandroid.util.file;

import android.content.Context;

import java.io.File;

public class CacheUtils {

    public static File getCacheTmpDir(Context context) {
        File dir = new File(context.getCacheDir(), "tmp");
        dir.mkdirs();
        return dir;
    }
}
