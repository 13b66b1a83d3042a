/*
 * Writes a bitmap to a given path, creating the parent folders first.
 */
package cn.drabevex.easyandroid.util.image;

import android.graphics.Bitmap;

import cn.drabevex.easyandroid.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageUtils {

    /** Writes PNG for a .png path, else JPEG; returns the path, or "" when it fails. */
    public static String saveToFile(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        // The path must include a parent folder, because getParentFile is null for a bare name
        // like "a.png".
        file.getParentFile().mkdirs();
        // The extension check ignores case, so "A.PNG" is saved as PNG. ".webp" or no extension
        // gives JPEG, where quality matters.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.ROOT).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? path : "";
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            return "";
        }
    }
}
