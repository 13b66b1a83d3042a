/*
 * Builds an alert from chained setters: an optional title, a message and an optional positive
 * button. The setters only store values, which onCreateDialog reads when the dialog is built. The
 * button hands this fragment and the button id to the OnClickListener.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class EasyAlertDialogFragment extends DialogFragment {
    protected int titleId;
    protected CharSequence content;
    protected int contentId;
    protected int positiveTextId;
    protected OnClickListener positiveListener;

    public interface OnClickListener {
        void onClick(EasyAlertDialogFragment dialog, int button);
    }

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    public EasyAlertDialogFragment title(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public EasyAlertDialogFragment content(int contentId) {
        this.contentId = contentId;
        return this;
    }

    public EasyAlertDialogFragment content(CharSequence content) {
        this.content = content;
        return this;
    }

    /** A null listener only closes the dialog. */
    public EasyAlertDialogFragment positiveButton(int textId, OnClickListener listener) {
        this.positiveTextId = textId;
        this.positiveListener = listener;
        return this;
    }

    public void show(FragmentActivity activity) {
        // Shows the dialog under a fixed tag in the activity's support fragment manager.
        show(activity.getSupportFragmentManager(), "EasyAlertDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Zero means unset for every resource id in this class, since 0 is never a valid resource
        // id.
        if(titleId != 0) {
            builder.setTitle(titleId);
        }
        // A resource id takes precedence over text. With contentId 0 the CharSequence is used, and
        // if that was never set, null is passed as the message.
        builder.setMessage(contentId != 0 ? getString(contentId) : content);
        // With no positiveTextId there is no button at all, and any listener that was set is
        // ignored.
        if(positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(positiveListener != null) {
                        positiveListener.onClick(EasyAlertDialogFragment.this, which);
                    }
                }
            });
        }
        return builder.create();
    }
}
