/*
 * Screen that shows the library's user profile fragment below a title bar whose back action closes
 * the activity.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.os.Bundle;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class UserActivity extends EasyActivity {
    TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.user_mine_activity);

        mTitleBar = ViewFindUtils.findView(view, cn.drabevex.android.R.id.titlebar);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // replace keeps a single fragment in the container even if onCreate runs again. The commit
        // runs at once without a back-stack entry, so pressing back closes the activity instead of
        // removing the fragment.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.user_mine_frameLayout, new UserMineFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
    }


}
