/*
 * Main screen that hosts a single BarHomeFragment inside a bottom navigation bar that stays
 * hidden. The base activity's exit dialog flag is switched on at creation.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.ui.EasyMainActivity;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;

public class MainActivity extends EasyMainActivity {
    private BottomNavBar bottomNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExitDialog = true;
    }

    @Override
    public void onInitData() {
        super.onInitData();
        bottomNavBar = ViewFindUtils.findView(view, cn.drabevex.android.R.id.main_bottomnavbar);
        // Only one tab is added, so the bar is hidden. It still places the fragment into
        // main_frameLayout.
        bottomNavBar.setVisibility(View.GONE);
        bottomNavBar.addBottomNav(bottomNavBar.newBottomNav());
        bottomNavBar.setFragments(activity, cn.drabevex.android.R.id.main_frameLayout, new BottomNavBar.BottomNavFragmentCreateAdapter() {
            @Override
            public Fragment createFragment(int position) {
                // The position is ignored, so every position gets a new BarHomeFragment.
                return new BarHomeFragment();
            }
        });
    }

    /**
     * This depends on onInitData having already run, because bottomNavBar is assigned there.
     */
    public void setCurItem(int position){
        bottomNavBar.selected(position);
    }
}
