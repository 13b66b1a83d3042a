/*
 * Stand-in for the maker's ad service (cn.drabevex.adplus), which is not available here. It offers
 * no rewarded ad: it only says that the function is for VIP users.
 */
package cn.drabevex.adplus;

import androidx.fragment.app.FragmentActivity;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

public class AdPlusUtils {

    public static void showFreeForFunction(FragmentActivity activity) {
        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.ad_plus_show_free_dialog).positiveButton(R.string.dialog_know, null).show(activity);
    }
}
