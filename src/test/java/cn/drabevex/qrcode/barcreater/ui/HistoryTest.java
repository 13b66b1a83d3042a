/*
 * Tests the history screen that lists saved barcode entries. It checks ordering and duplicates,
 * row taps that open the preview, deleting a row, and clearing all through the title bar's right
 * action. It also checks the empty message and its tap-to-reload. History is filled either through
 * CreateTest's real creator flow or straight through BarHistoryUtils. BarHistoryActivity is then
 * opened, and its RecyclerView rows are read after the main looper is drained.
 */
package cn.drabevex.qrcode.barcreater.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import cn.drabevex.qrcode.barcreater.R;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    private static BarHistoryActivity open() {
        BarHistoryActivity activity = Robolectric.buildActivity(BarHistoryActivity.class).setup().get();
        // Drains the looper so the history load has delivered its items before rows are read.
        BarTestSupport.idle();
        return activity;
    }

    private static RecyclerView list(BarHistoryActivity activity) {
        // The list and loading layout ids come from the library's R, not the app's.
        return activity.findViewById(cn.drabevex.android.R.id.swipe_target);
    }

    private static View row(BarHistoryActivity activity, int position) {
        BarTestSupport.idle();
        // Idles first so the rows reflect the last action before the holder is looked up.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** The message that stands in the list's place, or null while the list shows. */
    private static String emptyText(BarHistoryActivity activity) {
        ViewGroup loading = activity.findViewById(cn.drabevex.android.R.id.loading_layout);
        // Child 1 of a LoadingLayout is its message view, added after the inflated list.
        View message = loading.getChildAt(1);
        return message.getVisibility() == View.VISIBLE ? ((TextView) message).getText().toString() : null;
    }

    @Test
    public void entriesMadeThroughTheCreatorShowNewestFirst() throws Exception {
        // Four makes with code_128 hello made twice: the list should hold it once, at the top, as
        // the newest.
        CreateTest.make(CreateTest.open("ean_13"), "690123456789");
        CreateTest.make(CreateTest.open("code_128"), "hello");
        CreateTest.make(CreateTest.open("ean_8"), "9638507");
        CreateTest.make(CreateTest.open("code_128"), "hello");

        BarHistoryActivity activity = open();
        // Three rows, because the repeated entry is stored only once.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // Rows show the type upper-cased.
        assertEquals("CODE_128", text(row(activity, 0), R.id.bar_history_item_type));
        assertEquals("hello", text(row(activity, 0), R.id.bar_history_item_text));
        assertEquals("EAN_8", text(row(activity, 1), R.id.bar_history_item_type));
        assertEquals("EAN_13", text(row(activity, 2), R.id.bar_history_item_type));
        // Writes target/screenshots/history.png for viewing by eye.
        BarTestSupport.screenshot(activity, "history");
    }

    @Test
    public void rowTapOpensThePreviewWithItsValues() {
        // An entry with only type and content; its row should fall back to the default colours and
        // size.
        BarHistoryUtils.add(RuntimeEnvironment.getApplication(), "ean_8__9638507");
        BarHistoryUtils.add(RuntimeEnvironment.getApplication(), "code_128__hello__#FFFF0000__#FF00FF00__800__300");
        BarHistoryActivity activity = open();

        // Row 0 is the most recently added entry.
        row(activity, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("code_128", intent.getStringExtra("type"));
        assertEquals("#FF00FF00", intent.getStringExtra("bgColor"));
        assertEquals("300", intent.getStringExtra("height"));

        row(activity, 1).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("9638507", intent.getStringExtra("content"));
        // The short entry gets black on white at 1080 by 400, the same defaults the creator sends.
        assertEquals("#FF000000", intent.getStringExtra("forColor"));
        assertEquals("#FFFFFFFF", intent.getStringExtra("bgColor"));
        assertEquals("1080", intent.getStringExtra("width"));
        assertEquals("400", intent.getStringExtra("height"));
    }

    @Test
    public void deleteOneThenClearAllLeavesTheEmptyText() {
        BarHistoryUtils.add(RuntimeEnvironment.getApplication(), "ean_8__9638507__#FF000000__#FFFFFFFF__1080__400");
        BarHistoryUtils.add(RuntimeEnvironment.getApplication(), "code_128__hello__#FF000000__#FFFFFFFF__1080__400");
        BarHistoryUtils.add(RuntimeEnvironment.getApplication(), "upc_a__03600029145__#FF000000__#FFFFFFFF__1080__400");
        BarHistoryActivity activity = open();

        // Deletes the middle row, code_128, leaving upc_a above ean_8.
        row(activity, 1).findViewById(R.id.bar_history_item_delete).performClick();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("UPC_A", text(row(activity, 0), R.id.bar_history_item_type));
        assertEquals("EAN_8", text(row(activity, 1), R.id.bar_history_item_type));

        ViewGroup titleBar = activity.findViewById(R.id.titlebar);
        // Child 2 of the title bar is its right container, whose only child is the clear action.
        View clear = ((ViewGroup) titleBar.getChildAt(2)).getChildAt(0);
        // Moves the simulated clock on a second so the tap is not dropped as a quick repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        clear.performClick();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // With nothing left, the R.string.empty text stands in the list's place.
        assertEquals(activity.getString(R.string.empty), emptyText(activity));

        // Tapping the empty text reloads what storage now holds.
        BarHistoryUtils.add(activity, "ean_8__9638507");
        ((ViewGroup) activity.findViewById(cn.drabevex.android.R.id.loading_layout)).getChildAt(1).performClick();
        // The reload found the one entry now in storage, so the list shows again.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(null, emptyText(activity));

        // A second tap right after the first is dropped; a later one clears.
        clear.performClick();
        // This clear came less than a second after the previous one on the simulated clock, so it
        // was dropped and the entry survives.
        assertEquals(1, BarHistoryUtils.list(activity).size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        clear.performClick();
        // A second later the clear goes through and storage is empty.
        assertTrue(BarHistoryUtils.list(activity).isEmpty());
    }
}
