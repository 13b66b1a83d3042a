/*
 * A settings screen with a title bar and a push switch. The switch state is kept in the preference
 * "setting_push_switch" and defaults to on. Whether the switch is shown is read from a string
 * resource.
 */
package cn.drabevex.easyandroid.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasySettingActivity extends EasyActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.setting_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));

        SwitchCompat pushSwitch = ViewFindUtils.findView(view, R.id.setting_push_switch);
        // The resource is text. Boolean.parseBoolean returns true only for "true", ignoring case,
        // and any other value hides the switch.
        pushSwitch.setVisibility(Boolean.parseBoolean(getString(R.string.setting_push_switch_layout_visible)) ? View.VISIBLE : View.GONE);
        // The checked state is set before the listener is attached, so loading it does not write
        // it back.
        pushSwitch.setChecked(PreferencesUtils.get(activity, "setting_push_switch", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.set(activity, "setting_push_switch", isChecked);
            }
        });
    }
}
