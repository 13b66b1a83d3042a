package cn.drabevex.easyandroid.util;

import android.content.Intent;
import android.os.Bundle;

public class BundleUtils {

    /** The default is returned only when the key is absent; an empty value is kept. */
    public static String getExtra(Intent intent, String key, String defaultValue) {
        // A null intent, or one without extras, gives the default.
        return intent == null ? defaultValue : getExtra(intent.getExtras(), key, defaultValue);
    }

    public static String getExtra(Bundle bundle, String key, String defaultValue) {
        if(bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        // getString gives null when the key holds null or a non-string value.
        return bundle.getString(key);
    }
}
