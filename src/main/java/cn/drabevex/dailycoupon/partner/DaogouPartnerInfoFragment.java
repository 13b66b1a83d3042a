/*
 * Shows the partner's commission summary and sends taps on its tiles to web pages or activities.
 * onViewCreated binds five amount views and registers one click listener for nine tiles. Each
 * onResume then requests partner info and writes the four commission amounts plus the user's red
 * money, or zeros when the reply or the partner status rules them out. At status exactly 20 it may
 * also open a dialog that leads to the AliMama login activity. After every reply it calls the
 * parent fragment's onResume.
 */
package cn.drabevex.dailycoupon.partner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.android.event.EventHelper;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bean.response.EasyObject;
import cn.drabevex.easyandroid.bind.BindUtils;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.ClickUtils;
import cn.drabevex.easyandroid.helper.LogUtils;
import cn.drabevex.easyandroid.helper.PreferencesUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class DaogouPartnerInfoFragment extends EasyFragment implements View.OnClickListener {
    /**
     * Only onResume fills these five views, so they show whatever the layout defines until the
     * first reply arrives.
     */
    private TextView todayCommissionView;
    private TextView curMonthCommissionView;
    private TextView lastMonthCommissionView;
    private TextView lastMonthSettlementView;
    private TextView redMoneyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daogou_partner_info_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.todayCommissionView = (TextView) BindUtils.findView(view, R.id.daogou_partner_info_today_pre_commission);
        this.curMonthCommissionView = (TextView) BindUtils.findView(view, R.id.daogou_partner_info_cur_month_pre_commission);
        this.lastMonthCommissionView = (TextView) BindUtils.findView(view, R.id.daogou_partner_info_last_month_pre_commission);
        this.lastMonthSettlementView = (TextView) BindUtils.findView(view, R.id.daogou_partner_info_last_month_pre_settlement);
        this.redMoneyView = (TextView) BindUtils.findView(view, R.id.daogou_partner_info_red_money);

        // Gives the withdraw button a rounded state drawable. strokeColor and fillColor go through
        // Color.parseColor, so they must be colour strings such as "#RRGGBB", or parseColor throws
        // IllegalArgumentException. The 2dp value and the four 25dp values are converted to pixels
        // first.
        BindUtils.setBackground(view, R.id.daogou_partner_info_withdraw, DrawableUtils.createStateDrawable(activity, Color.parseColor(strokeColor), Color.parseColor(strokeColor), Color.parseColor(strokeColor), 0, DimenUtils.dp2px(activity, 2.0F), Color.parseColor(fillColor), Color.parseColor(fillColor), Color.parseColor(fillColor), 0, DimenUtils.dp2px(activity, 25.0F), DimenUtils.dp2px(activity, 25.0F), DimenUtils.dp2px(activity, 25.0F), DimenUtils.dp2px(activity, 25.0F)));

        // Every tile, including the withdraw button, goes to this fragment's onClick, which tells
        // them apart by view id.
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_withdraw, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_today_pre_commission_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_cur_month_pre_commission_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_commission_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_last_month_pre_settlement_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_money_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_order_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_fans_layout, this);
        BindUtils.setOnClickListener(view, R.id.daogou_partner_info_invite_layout, this);

        setCardStyle(true, DimenUtils.dp2px(activity, 5.0F), R.id.daogou_partner_info_layout1, R.id.daogou_partner_info_layout2, R.id.daogou_partner_info_layout3);
    }

    @Override
    public void onResume() {
        // The request runs on every resume, not only the first, so the figures are re-read each
        // time the fragment comes back to the foreground.
        super.onResume();
        // The request and the callbacks use activity and getParentFragment, which need the
        // fragment to be attached.
        if(isAdded()){
            // The error path only logs, so the amount views keep the text they already had.
            DaogouPartnerHttpClient.getPartnerInfo(activity).subscribe(new Consumer<EasyObject<DaogouPartner>>() {
                @Override
                public void accept(EasyObject<DaogouPartner> result) throws Throwable {
                    // figures are only shown once the partner status has reached 20
                    if(result.code == 0 && result.data != null && DaogouPartnerUtils.getPartnerStatus(activity) >= 20){
                        // Amounts are joined to the string as raw doubles, so 12.5 shows as
                        // "￥12.5" and 3.0 as "￥3.0", with no rounding or fixed decimals.
                        BindUtils.setText(todayCommissionView, -1, "￥" + result.data.getTodayPreCommission());
                        BindUtils.setText(curMonthCommissionView, -1, "￥" + result.data.getCurMonthPreCommission());
                        BindUtils.setText(lastMonthCommissionView, -1, "￥" + result.data.getLastMonthPreCommission());
                        BindUtils.setText(lastMonthSettlementView, -1, "￥" + result.data.getLastMonthPreSettlement());
                        // Red money comes from the cached user, not from the reply. getUser is
                        // called twice, and with no user the view shows "￥0.0".
                        BindUtils.setText(redMoneyView, -1, "￥" + (UserManager.getUser(activity, false) != null
                                ? UserManager.getUser(activity, false).getRedMoney() : 0.0));

                        // The notice appears only at status exactly 20, not above it, and only
                        // while the preference "show_daogou_partner_relation_apply_dialog" reads
                        // 1. It defaults to 1 and nothing in this class writes it, so the dialog
                        // comes back on each resume until something else changes the flag or the
                        // status.
                        if(DaogouPartnerUtils.getPartnerStatus(activity) == 20 && PreferencesUtils.getInt(activity, "show_daogou_partner_relation_apply_dialog", 1) == 1) {
                            AppCompatBaseDialogFragment.dismissAll(activity);
                            EasyAlertDialogFragment.newInstance()
                                    .title(R.string.dialog_notice)
                                    .content(R.string.daogou_partner_relation_dialog_message)
                                    .positiveButton(R.string.daogou_partner_relation_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                                            // Opens the login activity by its fully qualified
                                            // class name through the "class" action type, so
                                            // renaming that class breaks this at runtime, not at
                                            // compile time.
                                            EasyTypeAction.startActionWithArgs(activity, "", "class", "cn.drabevex.android.alimama.AliMamaLoginActivity", "");
                                        }
                                    }).negativeButton(R.string.daogou_partner_relation_dialog_cancel, null)
                                    .show(activity);
                        }
                        // The "partner" event is sent only on the success path, once per
                        // successful resume.
                        EventHelper.send(activity, "partner", null);
                    }else{
                        // A non-zero code, missing data or a status below 20 resets all five views
                        // to "￥0", including red money even when a user is logged in.
                        BindUtils.setText(todayCommissionView, -1, "￥0");
                        BindUtils.setText(curMonthCommissionView, -1, "￥0");
                        BindUtils.setText(lastMonthCommissionView, -1, "￥0");
                        BindUtils.setText(lastMonthSettlementView, -1, "￥0");
                        BindUtils.setText(redMoneyView, -1, "￥0");
                    }

                    // Runs in both branches after the views are set, and calls the parent's
                    // onResume directly, without a lifecycle change of its own.
                    if(getParentFragment() != null) {
                        getParentFragment().onResume();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LogUtils.error(throwable, throwable.getMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as too fast are dropped before anything else runs.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Nothing opens without a logged-in user; the tap is ignored with no message.
        if(UserManager.getLoginUser(activity) == null){
            return ;
        }
        // These are independent ifs, not else-if, but a view has one id, so at most one branch
        // runs. Titles come from string resources and URLs from EasyHttp.getUrl with the path
        // shown.
        if (v.getId() == R.id.daogou_partner_info_withdraw) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_withdraw), "url", EasyHttp.getUrl(activity, "/daogou/partnerWithdraw").toString());
        }
        // The four commission tiles and the money tile all open the same "/daogou/partner" page
        // with the same title.
        if (v.getId() == R.id.daogou_partner_info_today_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_cur_month_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_last_month_pre_commission_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_last_month_pre_settlement_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_money_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_title), "url", EasyHttp.getUrl(activity, "/daogou/partner").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_order_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_order), "url", EasyHttp.getUrl(activity, "/daogou/partnerOrderList").toString());
        }
        if (v.getId() == R.id.daogou_partner_info_fans_layout) {
            EasyTypeAction.startAction(activity, getString(R.string.daogou_partner_info_fans), "url", EasyHttp.getUrl(activity, "/daogou/partnerFansList").toString());
        }
        // The invite tile opens DaogouPartnerInviteActivity by class name, with an empty title and
        // empty args.
        if (v.getId() == R.id.daogou_partner_info_invite_layout) {
            EasyTypeAction.startActionWithArgs(activity, "", "class", "cn.drabevex.dailycoupon.partner.DaogouPartnerInviteActivity", "");
        }
    }
}
