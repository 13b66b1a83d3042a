/*
 * Splash screen that leaves the version-update and preload callbacks empty and gives the base
 * class an intent for MainActivity as its next screen.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.content.Intent;

import cn.drabevex.android.preload.Preload;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.ui.EasySplashActivity;

public class SplashActivity extends EasySplashActivity {

    @Override
    public void onVersionUpdate(long oldVersion, long curVersion) {

    }

    @Override
    public void onPreloadFinish(EasyListEvent<Preload> preloadListEvent) {

    }

    @Override
    public Intent getMainActivityIntent() {
        // The base class uses this intent to open the main screen.
        return new Intent(SplashActivity.this, MainActivity.class);
    }

}
