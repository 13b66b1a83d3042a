/*
 * Returns Glide's request manager for a context, the entry point for loading images.
 */
package cn.drabevex.easyandroid.util.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideUtils {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
