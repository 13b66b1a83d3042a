/*
 * Checks the preview extras and hosts BarPreviewFragment with them, closing at once when there is
 * nothing to draw.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

public class BarPreviewActivity extends EasyActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra defaults to an empty string, so colors or sizes missing from the intent reach
        // the fragment as empty strings.
        String type = BundleUtils.getExtra(getIntent(),"type", "");
        String content = BundleUtils.getExtra(getIntent(), "content", "");
        String forColor = BundleUtils.getExtra(getIntent(), "forColor", "");
        String bgColor = BundleUtils.getExtra(getIntent(), "bgColor", "");
        String width = BundleUtils.getExtra(getIntent(), "width", "");
        String height = BundleUtils.getExtra(getIntent(), "height", "");
        // Type and content are required; without either, the activity finishes before it sets any
        // layout.
        if(TextUtils.isEmpty(type) || TextUtils.isEmpty(content)) {
            finish();
        }else {
            setContentView(cn.drabevex.android.R.layout.blank_activity);
            // The fragment stays off the back stack, so back closes the activity, and committing
            // now while allowing state loss places it at once even if state was already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(cn.drabevex.android.R.id.blank_activity, new BarPreviewFragment().put("type",type).put("content", content).put("forColor", forColor).put("bgColor", bgColor).put("width", width).put("height", height))
                    .disallowAddToBackStack()
                    .commitNowAllowingStateLoss();
        }
    }
}
