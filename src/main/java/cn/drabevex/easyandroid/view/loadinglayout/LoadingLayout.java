/*
 * Adds a full-size message view after the view inflated inside it and switches between that first
 * child and the message, attaching a retry listener to the message while it shows.
 */
package cn.drabevex.easyandroid.view.loadinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps the content view; when there is nothing to show it puts a message in its place, and a tap on
 * the message retries.
 */
public class LoadingLayout extends FrameLayout {
    protected TextView messageView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation so the inflated content stays child 0, which both show methods
        // toggle, and the message is drawn above it.
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showContent() {
        messageView.setVisibility(GONE);
        // Drops the retry listener so the hidden message keeps no handler.
        messageView.setOnClickListener(null);
        getChildAt(0).setVisibility(VISIBLE);
    }

    public void showMessage(String message, View.OnClickListener retry) {
        getChildAt(0).setVisibility(GONE);
        messageView.setText(message);
        // With a null retry, a tap on the message does nothing.
        messageView.setOnClickListener(retry);
        messageView.setVisibility(VISIBLE);
    }
}
