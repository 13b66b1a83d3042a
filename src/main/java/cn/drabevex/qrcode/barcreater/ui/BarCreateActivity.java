package cn.drabevex.qrcode.barcreater.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

public class BarCreateActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = BundleUtils.getExtra(getIntent(), "type", "");
        String content = BundleUtils.getExtra(getIntent(), "content", "");
        String forColor = BundleUtils.getExtra(getIntent(), "forColor", "");
        String bgColor = BundleUtils.getExtra(getIntent(), "bgColor", "");

        // Without a type the fragment cannot resolve its title or hint strings, so the screen
        // closes at once instead of showing an empty form.
        if(TextUtils.isEmpty(type)){
            finish();
            return;
        }

        setContentView(R.layout.blank_activity);

        // Empty extras are forwarded as they are; the fragment applies its own colour defaults
        // only when a key is absent from its arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new BarCreateFragment().put("type", type).put("content", content).put("forColor", forColor).put("bgColor", bgColor)).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
