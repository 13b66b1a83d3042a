/*
 * Stand-in for the maker's ad service (cn.drabevex.adplus), which is not available here. It loads no
 * ads: a banner is a plain placeholder in the given container.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

public class AdPlus {
    protected boolean vipGet;

    public interface OnAdListener {
        void onAdShow();
    }

    /** With true, VIP users get no ads. */
    public AdPlus vipGet(boolean vipGet) {
        this.vipGet = vipGet;
        return this;
    }

    public void loadBannerAd(Activity activity, ViewGroup container, OnAdListener listener) {
        if(container == null) {
            return;
        }
        container.removeAllViews();
        if(vipGet && UserBaseUtils.isVip(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_plus_banner_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.DKGRAY);
        banner.setBackgroundColor(Color.LTGRAY);
        container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(activity, 50)));
        container.setVisibility(View.VISIBLE);
        if(listener != null) {
            listener.onAdShow();
        }
    }
}
