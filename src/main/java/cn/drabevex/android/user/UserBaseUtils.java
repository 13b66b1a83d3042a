package cn.drabevex.android.user;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

public class UserBaseUtils {
    /** Comes from the maker's sign-in service, which is absent here: nobody is signed in. */
    private static boolean vip;

    /**
     * The context is not read; the answer is the static flag, false until a test sets it.
     */
    public static boolean isVip(Context context) {
        return vip;
    }

    @VisibleForTesting
    public static void setVipForTest(boolean isVip) {
        vip = isVip;
    }
}
