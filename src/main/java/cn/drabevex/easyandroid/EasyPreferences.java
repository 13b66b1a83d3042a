package cn.drabevex.easyandroid;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

public class EasyPreferences {
    /** Set by the store-review switch of the maker's service, which is absent here. */
    private static boolean storeVerify;

    /**
     * The context is unused; the answer is false unless a test sets it.
     */
    public static boolean isStoreVerify(Context context) {
        return storeVerify;
    }

    @VisibleForTesting
    public static void setStoreVerifyForTest(boolean verify) {
        storeVerify = verify;
    }
}
