/*
 * Returns the package manager's launch intent for a package, which the platform gives as null when
 * the package has no launchable entry.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;

public class PackageManagerUtils {

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
