/*
 * Opens the preview screen with a full intent (type, content, colours, size) and checks the bitmap
 * its fragment draws, how slider releases are stored and redrawn, the VIP gate on letter spacing
 * and saving to the media store. Values stored by one activity carry into the next one opened in
 * the same test. The @After step clears the VIP and store-review flags so one test's grant cannot
 * leak into another.
 */
package cn.drabevex.qrcode.barcreater.ui;

import static cn.drabevex.qrcode.barcreater.ui.BarTestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.qrcode.barcreater.R;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void signOut() {
        UserBaseUtils.setVipForTest(false);
        EasyPreferences.setStoreVerifyForTest(false);
    }

    /**
     * Every extra is a string, width and height included; colours are ARGB hex.
     */
    static BarPreviewActivity open(String type, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarPreviewActivity.class).putExtra("type", type).putExtra("content", content)
                .putExtra("forColor", "#FF000000").putExtra("bgColor", "#FFFFFFFF").putExtra("width", "1080").putExtra("height", "400");
        return Robolectric.buildActivity(BarPreviewActivity.class, intent).setup().get();
    }

    static BarPreviewFragment fragmentOf(BarPreviewActivity activity) {
        // The fragment sits in the shared library's blank_activity container, so the lookup uses
        // that R.
        return (BarPreviewFragment) activity.getSupportFragmentManager().findFragmentById(cn.drabevex.android.R.id.blank_activity);
    }

    /**
     * setProgress alone stores nothing; the listener's onStopTrackingTouch is called as a finger
     * lift would, and the screen acts only on that release.
     */
    private static void release(BarPreviewActivity activity, int seekBarId, int progress) {
        SeekBar seekBar = activity.findViewById(seekBarId);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void previewShowsTheBarcodeWithItsText() throws Exception {
        BarPreviewActivity activity = open("ean_13", "690123456789");
        BarPreviewFragment fragment = fragmentOf(activity);
        // With the font slider untouched the text is 30 sp.
        int fontSize = DimenUtils.sp2px(activity, 30);
        assertEquals(1080, fragment.contentBitmap.getWidth());
        // Height is the bar height plus one text line plus a 20% gap; with fontSize 30 px that is
        // 400 + 30 + 6 = 436.
        assertEquals(400 + fontSize + (int) (0.2f * fontSize), fragment.contentBitmap.getHeight());
        // The preview area is painted in the title-bar colour.
        assertEquals(ContextCompat.getColor(activity, R.color.titlebar_background), ((ColorDrawable) activity.findViewById(R.id.bar_preview_preview_layout).getBackground()).getColor());
        BarTestSupport.screenshot(activity, "preview");
        assertNotNull(((ImageView) activity.findViewById(R.id.bar_preview_preview)).getDrawable());
    }

    @Test
    public void sliderReleaseStoresAndRedraws() {
        BarPreviewActivity activity = open("code_128", "hello");
        release(activity, R.id.bar_preview_white_margin, 10);
        assertEquals(10, BarUtils.getWhiteMarginProgress(activity));
        // The margin is added on both sides: progress 10 gives 10 dp each side, so at density 1
        // the width is 1080 + 20 = 1100.
        assertEquals(1080 + 2 * DimenUtils.dp2px(activity, 10), fragmentOf(activity).contentBitmap.getWidth());
        // Progress 0 gives a 10 sp font, not zero.
        release(activity, R.id.bar_preview_font_size, 0);
        assertEquals(0, BarUtils.getFontSizeProgress(activity));
        int fontSize = DimenUtils.sp2px(activity, 10);
        // The margin also pads top and bottom, on top of the bar, text and gap.
        assertEquals(2 * DimenUtils.dp2px(activity, 10) + 400 + fontSize + (int) (0.2f * fontSize), fragmentOf(activity).contentBitmap.getHeight());

        // A new screen restores both sliders from stored values.
        BarPreviewActivity again = open("code_128", "hello");
        assertEquals(10, ((SeekBar) again.findViewById(R.id.bar_preview_white_margin)).getProgress());
        assertEquals(0, ((SeekBar) again.findViewById(R.id.bar_preview_font_size)).getProgress());
    }

    @Test
    public void letterSpacingIsRefusedToNonVipAndStoredForVip() {
        BarPreviewActivity activity = open("code_128", "hello");
        // Without VIP the slider snaps back to 0, nothing is stored, and the VIP notice dialog
        // appears instead.
        release(activity, R.id.bar_preview_letter_spacing, 25);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.bar_preview_letter_spacing)).getProgress());
        assertEquals(0, BarUtils.getLetterSpacingProgress(activity));
        assertEquals(activity.getString(R.string.ad_plus_show_free_dialog), dialogMessage());

        // The same activity is reused, so the VIP check runs on each release, not once at
        // creation.
        UserBaseUtils.setVipForTest(true);
        release(activity, R.id.bar_preview_letter_spacing, 25);
        assertEquals(25, BarUtils.getLetterSpacingProgress(activity));

        // During store review the function is open to everyone.
        UserBaseUtils.setVipForTest(false);
        EasyPreferences.setStoreVerifyForTest(true);
        release(activity, R.id.bar_preview_letter_spacing, 40);
        assertEquals(40, BarUtils.getLetterSpacingProgress(activity));
    }

    @Test
    public void saveWritesTheImageToTheAlbum() {
        BarPreviewActivity activity = open("ean_8", "9638507");
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Ties the output to the URI the shadow resolver hands out for the first insert into that
        // table, so the PNG bytes are captured.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written);

        activity.findViewById(R.id.bar_preview_save).performClick();
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // The name is the content, an underscore, the MD5 of type, content, foreground,
        // background, width and height joined by "__", and ".png".
        String fileName = "9638507_" + MD5Utils.md5("ean_8__9638507__#FF000000__#FFFFFFFF__1080__400") + ".png";
        assertEquals(fileName, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        byte[] png = written.toByteArray();
        // The saved image has the same width as the drawn bitmap, margins included.
        assertEquals(fragmentOf(activity).contentBitmap.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals(activity.getString(R.string.bar_preview_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTypeOrContentClosesTheScreen() {
        // An empty type or an empty content alone is enough to finish the screen during setup.
        assertTrue(open("", "hello").isFinishing());
        assertTrue(open("ean_13", "").isFinishing());
    }
}
