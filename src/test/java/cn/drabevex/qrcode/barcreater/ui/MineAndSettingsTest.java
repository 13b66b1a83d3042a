/*
 * Checks that the profile screen shows the signed-out, non-VIP state and closes from its title
 * bar, and that the settings screen's push switch keeps a toggled value across separate activity
 * instances.
 */
package cn.drabevex.qrcode.barcreater.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.ui.EasySettingActivity;

/**
 * R here is the shared library's R, where these profile and setting ids live.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineAndSettingsTest {

    @Test
    public void mineShowsTheSignedOutPageAndNotVip() throws Exception {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        TextView login = activity.findViewById(R.id.user_mine_login);
        assertTrue(login.isShown());
        assertEquals(activity.getString(R.string.user_not_login), login.getText().toString());
        assertEquals(activity.getString(R.string.user_not_vip), ((TextView) activity.findViewById(R.id.user_mine_vip)).getText().toString());
        BarTestSupport.screenshot(activity, "mine");

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(1)).getChildAt(0).performClick();
        // The view clicked just above is the first child of the title bar's second child; tapping
        // it must finish the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPushSwitchKeepsItsState() {
        EasySettingActivity activity = Robolectric.buildActivity(EasySettingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.setting_title), BarTestSupport.titleText(activity.findViewById(R.id.titlebar)));
        SwitchCompat push = activity.findViewById(R.id.setting_push_switch);
        assertTrue(push.isShown());
        // The switch starts on when nothing has been stored.
        assertTrue(push.isChecked());
        push.performClick();

        // A fresh instance has to read the value written by the click, so the toggle is persisted,
        // not only held in the view.
        SwitchCompat reopened = Robolectric.buildActivity(EasySettingActivity.class).setup().get().findViewById(R.id.setting_push_switch);
        assertFalse(reopened.isChecked());
    }
}
