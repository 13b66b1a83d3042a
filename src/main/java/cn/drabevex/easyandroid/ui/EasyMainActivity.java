/*
 * A main screen base that inflates the main layout, then calls onInitData for subclasses to fill
 * it. Back either leaves immediately or, when showExitDialog is set, asks first and finishes only
 * on OK.
 */
package cn.drabevex.easyandroid.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;

public class EasyMainActivity extends EasyActivity {
    /** When true, Back asks before leaving. */
    protected boolean showExitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Called after setContentView so that the view field is already set when subclasses use
        // it.
        onInitData();
    }

    public void onInitData() {

    }

    @Override
    public void onBackPressed() {
        if(!showExitDialog) {
            super.onBackPressed();
            return;
        }
        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(R.string.main_exit_message).positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(EasyAlertDialogFragment dialog, int button) {
                // Calls finish directly, not super.onBackPressed, so the activity closes without
                // going through the dialog check again.
                finish();
            }
        }).show(activity);
    }
}
