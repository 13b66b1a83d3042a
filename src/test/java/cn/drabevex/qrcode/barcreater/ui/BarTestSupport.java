/*
 * Shared helpers for the screen tests: they drain the main looper, read the latest Robolectric
 * dialog and a TitleBar's title, and render an activity's window to a PNG file.
 */
package cn.drabevex.qrcode.barcreater.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Helpers the screen tests share. */
final class BarTestSupport {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a dialog posted by the last action has been shown.
     */
    static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        Dialog dialog = latestDialog();
        // Null when there is no dialog or the latest one was dismissed; otherwise the text of the
        // dialog's android.R.id.message view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets Glide's background loads land on the main thread. */
    static void settle() throws InterruptedException {
        // Fifty rounds of idle plus a 10 ms sleep give background work about half a second to post
        // its results back.
        for(int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /** The title that a TitleBar shows. */
    static String titleText(View titleBar) {
        // Child 0 of a TitleBar is its title view, because the constructor adds it first.
        return ((TextView) ((ViewGroup) titleBar).getChildAt(0)).getText().toString();
    }

    /** Draws the activity's window as a person would see it into target/screenshots/NAME.png. */
    static File screenshot(Activity activity, String name) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; an unlaid window has zero size, and createBitmap
        // rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Makes target/screenshots when it is missing; the mkdirs result does not matter if the
        // directory already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
