/*
 * Hosts a BarHistoryFragment in the blank_activity container, committed at once and left off the
 * back stack.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;

public class BarHistoryActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blank_activity);

        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new BarHistoryFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
