/*
 * Saves a bitmap as a PNG to the public Pictures collection, choosing the route by Android
 * version. From Android 10 (Q) on it inserts a MediaStore entry and writes through it. Earlier
 * versions write the file directly, then request a media scan. IO failures are logged and reported
 * as false.
 */
package cn.drabevex.easyandroid.util.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.drabevex.easyandroid.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AlbumUtils {

    /** Saves a PNG into the device's Pictures album; true when it was written. */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // This column only exists from Q onward, which is why the version check is needed.
                // It places the entry in the Pictures folder.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the provider refuses the row, so nothing has been
                // written.
                if(uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // PNG is lossless, so the quality value 100 is ignored.
                    return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Creates Pictures if needed. If the file cannot be opened, FileOutputStream throws
            // and the catch returns false. An existing file of the same name is overwritten.
            dir.mkdirs();
            File file = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return false;
                }
            }
            // The scan adds the file to the media index so galleries can see it. It runs
            // asynchronously, and with no callback its result is not awaited.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return true;
        } catch (IOException e) {
            LogUtils.e(e, e.getMessage());
            return false;
        }
    }
}
