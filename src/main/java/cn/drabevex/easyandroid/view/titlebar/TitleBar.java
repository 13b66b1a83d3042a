/*
 * Builds a title bar in code: a centred single-line title plus a left and a right container, each
 * holding at most one action view. setLeftAction and setRightAction both go through setAction.
 * setAction makes an image button when the action has a drawable id and a padded text button
 * otherwise, gives it a pressed highlight, and sends clicks to the action's performAction.
 * Children are added in the fixed order title, left, right, and the tests read them by those
 * indexes.
 */
package cn.drabevex.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.res.DimenUtils;

/**
 * A bar of the theme colour with a left action, a centred title and a right action.
 */
public class TitleBar extends FrameLayout {
    protected TextView titleView;
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.titlebar_background));
        titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.easy_action_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        // Added first, so it is child 0; the side containers added later are drawn over it where
        // they overlap.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftLayout = new LinearLayout(context);
        // Full height, so action views can stretch to the bar's height.
        addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        rightLayout = new LinearLayout(context);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Returns the created view so callers can adjust it further.
     */
    public View setLeftAction(AbstractAction action) {
        return setAction(leftLayout, action);
    }

    public View setRightAction(AbstractAction action) {
        return setAction(rightLayout, action);
    }

    protected View setAction(LinearLayout layout, final AbstractAction action) {
        View actionView;
        // A non-zero drawable id wins; textId is used only when drawableId is 0, which is how
        // BackAction sets it up.
        if(action.drawableId != 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.drawableId);
            actionView = imageView;
        }else {
            TextView textView = new TextView(getContext());
            textView.setText(action.textId);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            // 12dp of side padding widens the touch area around the text.
            int padding = DimenUtils.dp2px(getContext(), 12);
            textView.setPadding(padding, 0, padding, 0);
            actionView = textView;
        }
        // Only the pressed state has a drawable, so the action is transparent until pressed and
        // then tinted.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.easy_action_pressed_color)));
        actionView.setBackground(background);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        // Image actions get a fixed 48dp width and text actions wrap their text; both fill the
        // bar's height.
        int size = DimenUtils.dp2px(getContext(), 48);
        // Replaces any earlier action on that side, so each side shows only the latest one.
        layout.removeAllViews();
        layout.addView(actionView, new LinearLayout.LayoutParams(action.drawableId != 0 ? size : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return actionView;
    }

    /**
     * A subclass passing 0 as the drawable id must set textId itself, or setAction has no text to
     * show.
     */
    public static abstract class AbstractAction {
        protected int drawableId;
        protected int textId;

        public AbstractAction(int drawableId) {
            this.drawableId = drawableId;
        }

        public abstract void performAction(View view);
    }

    /**
     * A text action labelled with the back string that finishes the given activity when tapped.
     */
    public static class BackAction extends AbstractAction {
        protected Activity activity;

        public BackAction(Activity activity) {
            // A drawable id of 0 makes setAction build a text view from textId.
            super(0);
            this.textId = R.string.titlebar_back;
            this.activity = activity;
        }

        @Override
        public void performAction(View view) {
            activity.finish();
        }
    }
}
