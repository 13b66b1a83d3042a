/*
 * Builds a colour picker in code: a swatch above three sliders for red, green and blue, each
 * ranging from 0 to 255. Any slider change recomputes the colour from all three and repaints the
 * swatch. The positive and negative buttons each pass the current colour to their own listener, if
 * one is set. The sliders start at 0, so the first colour shown is opaque black.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import java.util.Locale;

/**
 * Picks a colour with red, green and blue sliders over a swatch of the result. The listeners get it
 * as "#AARRGGBB", which Color.parseColor reads.
 */
public class EasyColorPickDialogFragment extends DialogFragment {
    protected int positiveTextId;
    protected int negativeTextId;
    protected OnColorSelectListener positiveListener;
    protected OnColorSelectListener negativeListener;
    /**
     * Indexes 0, 1 and 2 hold red, green and blue. getColor depends on that order, which matches
     * the tints array in onCreateDialog.
     */
    protected SeekBar[] channels = new SeekBar[3];
    /**
     * Created in onCreateDialog and repainted by every slider listener.
     */
    protected View swatch;

    public interface OnColorSelectListener {
        void onColorSelected(EasyColorPickDialogFragment dialog, String strColor, int colorValue);
    }

    public static EasyColorPickDialogFragment newInstance() {
        return new EasyColorPickDialogFragment();
    }

    public EasyColorPickDialogFragment positiveButton(int textId, OnColorSelectListener listener) {
        this.positiveTextId = textId;
        this.positiveListener = listener;
        return this;
    }

    public EasyColorPickDialogFragment negativeButton(int textId, OnColorSelectListener listener) {
        this.negativeTextId = textId;
        this.negativeListener = listener;
        return this;
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "EasyColorPickDialogFragment");
    }

    /**
     * Color.rgb always sets alpha to 255. For example, sliders at 255, 128 and 0 give 0xFFFF8000.
     * This is only valid after onCreateDialog has filled channels.
     */
    protected int getColor() {
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 16dp converted for screen density. The layout's bottom edge gets no padding because each
        // slider pads itself.
        int padding = DimenUtils.dp2px(requireContext(), 16);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        swatch = new View(requireContext());
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(requireContext(), 48)));
        int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
        for(int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(requireContext());
            // With a maximum of 255, the progress value is the channel byte itself.
            channels[i].setMax(255);
            channels[i].setProgressTintList(ColorStateList.valueOf(tints[i]));
            channels[i].setThumbTintList(ColorStateList.valueOf(tints[i]));
            channels[i].setPadding(padding, padding, padding, padding);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reads all three channels, not only the one that moved.
                    swatch.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            layout.addView(channels[i]);
        }
        // Paints the starting colour before any slider is touched.
        swatch.setBackgroundColor(getColor());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.color_pick_title)
                .setView(layout)
                .setPositiveButton(positiveTextId, listener(positiveListener))
                .setNegativeButton(negativeTextId, listener(negativeListener))
                .create();
    }

    /**
     * Wraps a colour listener as a dialog button listener. A null listener means the button only
     * closes the dialog.
     */
    protected DialogInterface.OnClickListener listener(final OnColorSelectListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null) {
                    int color = getColor();
                    // %08X prints all eight hex digits in uppercase, alpha included, so 0xFFFF8000
                    // becomes "#FFFF8000". Locale.ROOT keeps the digits ASCII whatever the device
                    // locale.
                    listener.onColorSelected(EasyColorPickDialogFragment.this, String.format(Locale.ROOT, "#%08X", color), color);
                }
            }
        };
    }
}
