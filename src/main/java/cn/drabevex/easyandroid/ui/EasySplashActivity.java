/*
 * A splash base. On create it compares the installed version code with the one stored on the last
 * run and calls onVersionUpdate when they differ. It then reports the preload as finished, opens
 * the main screen and closes itself. Subclasses supply the update step, the preload handler and
 * the main intent.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;

public abstract class EasySplashActivity extends EasyActivity {

    public abstract void onVersionUpdate(long oldVersion, long curVersion);

    public abstract void onPreloadFinish(EasyListEvent<Preload> preloadListEvent);

    public abstract Intent getMainActivityIntent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            long curVersion = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
            // Reads 0 on first run, so a fresh install also calls onVersionUpdate, with oldVersion
            // 0.
            long oldVersion = PreferencesUtils.get(activity, "app_version_code", 0);
            if(oldVersion != curVersion) {
                onVersionUpdate(oldVersion, curVersion);
                // The code is saved after onVersionUpdate, so if that method throws, the old code
                // stays and the update runs again on the next launch.
                PreferencesUtils.set(activity, "app_version_code", (int) curVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e, e.getMessage());
        }
        // Nothing is preloaded for this app, so the preload is finished at once.
        onPreloadFinish(new EasyListEvent<Preload>());
        startActivity(getMainActivityIntent());
        // finish keeps the splash screen out of the back stack.
        finish();
    }
}
