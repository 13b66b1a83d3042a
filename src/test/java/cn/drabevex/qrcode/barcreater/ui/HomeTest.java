/*
 * Drives the bar-code app's home screen under Robolectric, starting every test the way the
 * launcher would: resolve the launcher entry, run the splash, then build MainActivity from the
 * intent the splash started. Tests click tiles and shortcuts and read each started intent back
 * from the shadow activity in order. Two tests change package-manager state first (an installed QR
 * app, a channel value in metadata), and they do so before startFromLauncher so the home screen
 * meets that state from its first setup.
 */
package cn.drabevex.qrcode.barcreater.ui;

import static cn.drabevex.qrcode.barcreater.ui.BarTestSupport.dialogMessage;
import static cn.drabevex.qrcode.barcreater.ui.BarTestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.qrcode.barcreater.R;

/**
 * Fixes a 360x640 dp xhdpi screen so layouts, dp-to-pixel sizes and screenshots match on every
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    /**
     * Package of the separate QR app; the QR shortcut either launches it or opens its store page.
     */
    private static final String QR_APP = "cn.drabevex.qrcode.qrcreater";

    /**
     * Follows the real launch path: asserts the first launcher match is SplashActivity and that
     * the splash has finished itself, then builds MainActivity from the splash's started intent so
     * any extras it set reach the home screen.
     */
    private MainActivity startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if nothing resolves, and only the first match is checked.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash must already be finishing when setup returns, so its handoff needs no waiting
        // in the test.
        assertTrue(splash.isFinishing());
        // getNextStartedActivity gives null if the splash started nothing, and building the
        // activity then fails.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void launcherStartReachesHomeScreen() throws Exception {
        MainActivity main = startFromLauncher();
        // The splash stored the installed version after calling its version hook.
        assertEquals(1, PreferencesUtils.get(main, "app_version_code", 0));
        assertEquals(main.getString(R.string.app_name), BarTestSupport.titleText(main.findViewById(R.id.titlebar)));
        // Nine barcode-type tiles plus four shortcuts; each must be on screen and carry a
        // non-empty label.
        int[] tiles = {R.id.barcode_type_codabar, R.id.barcode_type_code_39, R.id.barcode_type_code_93, R.id.barcode_type_code_128, R.id.barcode_type_ean_8,
                R.id.barcode_type_ean_13, R.id.barcode_type_pdf_417, R.id.barcode_type_upc_a, R.id.barcode_type_upc_e, R.id.bar_home_history, R.id.bar_home_mine,
                R.id.bar_home_setting, R.id.bar_home_qrcode};
        for(int tile : tiles) {
            TextView view = main.findViewById(tile);
            assertTrue(view.isShown());
            assertFalse(view.getText().toString().isEmpty());
        }
        // Only the EAN-13 label is checked word for word.
        assertEquals("EAN-13", ((TextView) main.findViewById(R.id.barcode_type_ean_13)).getText().toString());
        // In the default channel the banner container gets at least one child;
        // googleChannelBuildShowsNoBanner checks the opposite case.
        assertTrue(((ViewGroup) main.findViewById(R.id.bar_home_ad_layout)).getChildCount() > 0);
        assertTrue(BarTestSupport.screenshot(main, "home").length() > 0);
    }

    @Test
    public void tilesAndShortcutsOpenTheirScreens() {
        MainActivity main = startFromLauncher();
        // The tile passes its type as a lowercase key ("upc_e"), the same form PreviewTest gives
        // the preview screen.
        main.findViewById(R.id.barcode_type_upc_e).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(BarCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("upc_e", create.getStringExtra("type"));

        // Each getNextStartedActivity call consumes one intent, so every click is paired with the
        // intent it started.
        main.findViewById(R.id.bar_home_history).performClick();
        assertEquals(BarHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bar_home_mine).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bar_home_setting).performClick();
        assertEquals(EasySettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrShortcutOpensStorePageWhenQrAppIsMissing() {
        // No package named QR_APP is installed here, so the shortcut falls back to a VIEW intent
        // on a market URI.
        MainActivity main = startFromLauncher();
        main.findViewById(R.id.bar_home_qrcode).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + QR_APP, intent.getDataString());
    }

    @Test
    public void qrShortcutLaunchesInstalledQrApp() {
        // Registers both the package and a launcher entry for it, keyed on the same MAIN/LAUNCHER
        // query shape startFromLauncher uses.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = QR_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = QR_APP;
        launcher.activityInfo.name = QR_APP + ".ui.SplashActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(QR_APP), launcher);

        MainActivity main = startFromLauncher();
        main.findViewById(R.id.bar_home_qrcode).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(QR_APP, QR_APP + ".ui.SplashActivity"), intent.getComponent());
        // Tested as a bit mask because other flags may be set alongside CLEAR_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void googleChannelBuildShowsNoBanner() {
        // Edits the app's own package metadata before launch; this depends on the manifest already
        // giving the app a metadata bundle, or metaData is null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "google");
        MainActivity main = startFromLauncher();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bar_home_ad_layout)).getChildCount());
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() {
        MainActivity main = startFromLauncher();
        // A first back press only raises the exit confirmation and leaves the activity running.
        main.onBackPressed();
        assertEquals(main.getString(cn.drabevex.android.R.string.main_exit_message), dialogMessage());
        assertFalse(main.isFinishing());
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the positive button's finish takes effect before the
        // check.
        BarTestSupport.idle();
        assertTrue(main.isFinishing());
    }
}
