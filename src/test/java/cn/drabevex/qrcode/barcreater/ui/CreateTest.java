/*
 * Tests the barcode creator screen under Robolectric with native graphics. The screen is opened
 * from a type extra, content is typed in, and make is pressed; the test then reads the preview
 * intent the screen starts. Cases cover the default colours and size sent to the preview, the
 * stored history entry and cached PNG, each type's title and hint rules with a valid sample,
 * refused content, content that is awkward for a file name, an unwritable cache, a missing type,
 * and the colour picker's OK and Cancel. HistoryTest reuses open and make to fill history through
 * the real screen.
 */
package cn.drabevex.qrcode.barcreater.ui;

import static cn.drabevex.qrcode.barcreater.ui.BarTestSupport.dialogMessage;
import static cn.drabevex.qrcode.barcreater.ui.BarTestSupport.latestDialog;
import static cn.drabevex.qrcode.barcreater.ui.BarTestSupport.titleText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.qrcode.barcreater.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTest {

    /** Opens the creator as a home tile does: with only the type. */
    static BarCreateActivity open(String type) {
        // Only the type extra is set, as a home tile sends it; a null type is left out so the
        // missing-type case can be tested.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarCreateActivity.class);
        if(type != null) {
            intent.putExtra("type", type);
        }
        // setup takes the activity to resumed, so its views and listeners are ready for clicks.
        return Robolectric.buildActivity(BarCreateActivity.class, intent).setup().get();
    }

    static Intent make(BarCreateActivity activity, String content) {
        ((EditText) activity.findViewById(R.id.bar_create_content)).setText(content);
        activity.findViewById(R.id.bar_create_make).performClick();
        // Null when make started nothing, as after refused content or a failed write.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int colorOf(BarCreateActivity activity, int viewId) {
        // The colour swatches use plain ColorDrawable backgrounds, so their colour can be read
        // back directly.
        return ((ColorDrawable) activity.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void makeOnGoodContentOpensPreviewAndKeepsHistoryAndPng() {
        BarCreateActivity activity = open("ean_13");
        // Default colours: black bars on white.
        assertEquals(Color.BLACK, colorOf(activity, R.id.bar_create_forcolor));
        assertEquals(Color.WHITE, colorOf(activity, R.id.bar_create_bgcolor));

        Intent preview = make(activity, "690123456789");
        assertEquals(BarPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("ean_13", preview.getStringExtra("type"));
        assertEquals("690123456789", preview.getStringExtra("content"));
        // Colours reach the preview as #AARRGGBB text and the size as strings, 1080 by 400 by
        // default.
        assertEquals("#FF000000", preview.getStringExtra("forColor"));
        assertEquals("#FFFFFFFF", preview.getStringExtra("bgColor"));
        assertEquals("1080", preview.getStringExtra("width"));
        assertEquals("400", preview.getStringExtra("height"));

        // A history entry joins type, content, both colours, width and height with double
        // underscores.
        String entry = "ean_13__690123456789__#FF000000__#FFFFFFFF__1080__400";
        assertEquals(Collections.singletonList(entry), BarHistoryUtils.list(activity));
        // The PNG sits in the tmp cache dir under the content plus the MD5 of the entry; decoding
        // it to width 1080 shows it was written at the requested size.
        File png = new File(CacheUtils.getCacheTmpDir(activity), "690123456789_" + MD5Utils.md5(entry) + ".png");
        assertEquals(1080, BitmapFactory.decodeFile(png.getAbsolutePath()).getWidth());
    }

    @Test
    public void everyTypeShowsItsRulesAndMakesValidContent() {
        // One valid sample per type; pdf_417 also takes non-ASCII text.
        String[][] cases = {{"codabar", "A12345B"}, {"code_39", "ABC-123"}, {"code_93", "code93"}, {"code_128", "Code 128!"}, {"ean_8", "9638507"},
                {"ean_13", "6901234567892"}, {"pdf_417", "条形码 PDF417"}, {"upc_a", "03600029145"}, {"upc_e", "0123456"}};
        for(String[] c : cases) {
            BarCreateActivity activity = open(c[0]);
            // The title is the string named barcode_type_ plus the type key, looked up by name.
            assertEquals(activity.getString(ResourceUtils.getStringId(activity, "barcode_type_" + c[0])), titleText(activity.findViewById(R.id.titlebar)));
            String hint = ((EditText) activity.findViewById(R.id.bar_create_content)).getHint().toString();
            // The hint must contain the type's barcode_etc_, barcode_charset_ and
            // barcode_capacity_ strings, each looked up by name from the type key.
            for(String rule : new String[]{"barcode_etc_", "barcode_charset_", "barcode_capacity_"}) {
                assertTrue(c[0] + " " + rule, hint.contains(activity.getString(ResourceUtils.getStringId(activity, rule + c[0]))));
            }
            Intent preview = make(activity, c[1]);
            // The type is the assertion message, so a failure names the case.
            assertEquals(c[0], BarPreviewActivity.class.getName(), preview.getComponent().getClassName());
        }
    }

    @Test
    public void refusedContentShowsTheRulesAndKeepsTheForm() {
        BarCreateActivity activity = open("ean_13");
        // Letters are refused for ean_13, so no preview starts.
        assertNull(make(activity, "abc"));
        String message = dialogMessage();
        // The refusal dialog repeats the charset and capacity rules.
        assertTrue(message.contains(activity.getString(R.string.barcode_charset_ean_13)));
        assertTrue(message.contains(activity.getString(R.string.barcode_capacity_ean_13)));
        // The screen stays open and nothing is added to history.
        assertFalse(activity.isFinishing());
        assertTrue(BarHistoryUtils.list(activity).isEmpty());
        // A wrong check digit is refused too.
        assertNull(make(activity, "6901234567891"));
    }

    @Test
    public void contentWithASlashOrTooLongForAFileNameStillMakesThePreview() {
        // Content with a slash, or 300 characters of it, is handed to the preview unchanged.
        assertEquals("2026/12/13", make(open("code_128"), "2026/12/13").getStringExtra("content"));
        // Replacing the zeros of a 300-character array gives 300 'a' characters.
        String longText = new String(new char[300]).replace('\0', 'a');
        assertEquals(longText, make(open("pdf_417"), longText).getStringExtra("content"));
    }

    @Test
    public void unwritableCacheShowsTheFailureAndClosesOnOk() throws Exception {
        BarCreateActivity activity = open("code_39");
        // Puts a plain file named tmp in the cache dir, where the tmp directory is expected, so
        // the PNG cannot be written.
        assertTrue(new File(activity.getCacheDir(), "tmp").createNewFile());
        assertNull(make(activity, "ABC"));
        assertEquals(activity.getString(R.string.bar_create_make_fail), dialogMessage());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK is confirmed on the failure dialog, the screen finishes.
        BarTestSupport.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingTypeClosesTheScreen() {
        // Without a type the screen finishes during setup.
        assertTrue(open(null).isFinishing());
    }

    /**
     * Depth-first walk that collects every SeekBar under a view in child order.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if(view instanceof SeekBar) {
            found.add((SeekBar) view);
        }else if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void colourPickerOkSetsTheColourAndCancelKeepsIt() {
        BarCreateActivity activity = open("code_128");
        activity.findViewById(R.id.bar_create_forcolor).performClick();
        Dialog dialog = latestDialog();
        List<SeekBar> channels = seekBars(dialog.getWindow().getDecorView(), new ArrayList<SeekBar>());
        // Starting from black, setting channel 0 to 255 and channel 2 to 0x33 while channel 1
        // stays 0 gives 0xFFFF0033.
        assertEquals(3, channels.size());
        channels.get(0).setProgress(255);
        channels.get(2).setProgress(0x33);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BarTestSupport.idle();
        assertEquals(0xFFFF0033, colorOf(activity, R.id.bar_create_forcolor));

        activity.findViewById(R.id.bar_create_bgcolor).performClick();
        dialog = latestDialog();
        // The channel 1 change is made, then cancelled, so the background stays white.
        seekBars(dialog.getWindow().getDecorView(), new ArrayList<SeekBar>()).get(1).setProgress(200);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        BarTestSupport.idle();
        assertEquals(Color.WHITE, colorOf(activity, R.id.bar_create_bgcolor));

        // Only the confirmed foreground change reaches the preview.
        Intent preview = make(activity, "hello");
        assertEquals("#FFFF0033", preview.getStringExtra("forColor"));
        assertEquals("#FFFFFFFF", preview.getStringExtra("bgColor"));
    }
}
