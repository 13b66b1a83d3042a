/*
 * Decides whether the build is the Google channel by reading the UMENG_CHANNEL meta-data from the
 * app's own manifest entry and comparing it to "google" without regard to case.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.drabevex.easyandroid.util.LogUtils;

public class ChannelUtils {

    /** The channel named by the manifest's UMENG_CHANNEL meta-data, or "" without one. */
    private static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(info.metaData != null) {
                // When meta-data exists but lacks this key, Bundle.get gives null and
                // String.valueOf turns it into the text "null", which still fails the google test.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Logged, then treated like no channel by falling through to the empty result.
            LogUtils.e(e, e.getMessage());
        }
        return "";
    }

    public static boolean isChannelGoogle(Context context) {
        // Calling equalsIgnoreCase on the constant accepts GOOGLE or Google alike.
        return "google".equalsIgnoreCase(getChannel(context));
    }
}
