/*
 * View lookups that tolerate null. findView returns null for a null root or a missing id, and the
 * setters then do nothing. The result is cast unchecked to the caller's type, so a wrong type
 * fails where the caller assigns it.
 */
package cn.drabevex.easyandroid.bind;

import android.view.View;

public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int viewId) {
        return view == null ? null : (T) view.findViewById(viewId);
    }

    public static <T extends View> T getView(View view, int viewId) {
        return findView(view, viewId);
    }

    public static void setOnClickListener(View view, int viewId, View.OnClickListener listener) {
        View child = findView(view, viewId);
        if(child != null) {
            child.setOnClickListener(listener);
        }
    }

    public static void setBackgroundColor(View view, int viewId, int color) {
        View child = findView(view, viewId);
        if(child != null) {
            child.setBackgroundColor(color);
        }
    }
}
