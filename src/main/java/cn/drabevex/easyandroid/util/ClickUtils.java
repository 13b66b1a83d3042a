package cn.drabevex.easyandroid.util;

import android.os.SystemClock;

public class ClickUtils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True when this click follows the last one within half a second. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast; every call, fast or not, restarts the interval, and one
        // clock is shared by all callers.
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
