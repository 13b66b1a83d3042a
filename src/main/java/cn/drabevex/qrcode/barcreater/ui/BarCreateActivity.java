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
        String forColor = BundleUtils.getExtra(getIntent(), "forColor", "#FF000000");
        String bgColor = BundleUtils.getExtra(getIntent(), "bgColor", "#FFFFFFFF");

        // Without a type the fragment cannot resolve its title or hint strings, so the screen
        // closes at once instead of showing an empty form.
        if(TextUtils.isEmpty(type)){
            finish();
            return;
        }

        setContentView(R.layout.blank_activity);

        // Colours default to black on white here, since the fragment applies its own defaults only
        // when a key is absent from its arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new BarCreateFragment().put("type", type).put("content", content).put("forColor", forColor).put("bgColor", bgColor)).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
