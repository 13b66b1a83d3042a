/*
 * Fills recycled list or grid rows with Goods data for an adapter that can also hold header and
 * footer views. convert resets every view it touches on each call, so no value from a previously
 * bound item survives in a row. The ranking length is read when a row is bound, so a new value
 * only shows on rows bound after the call. The tap mode is read when a row is clicked. A tap
 * either opens the coupon link or forwards the item id with the detail activity's class name.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AlimamaUtils;
import cn.drabevex.dailycoupon.partner.PartnerUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.umeng.UmengUtils;
import cn.drabevex.easyandroid.utils.ClickUtils;
import cn.drabevex.easyandroid.utils.image.ImageLoader;
import cn.drabevex.easyandroid.utils.span.SpannableTextBuilder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

public class GoodsListAdapter extends CommonHeaderFooterAdapter<Goods> {
    /**
     * When this is 1 and the goods has a network coupon URL, a tap opens that URL. Otherwise,
     * including with the default 0, the tap goes the detail way.
     */
    protected int clickMode;
    /**
     * Rows whose 1-based position is at most this value show a rank number, and 0 turns the badge
     * off.
     */
    protected int rankingCount;

    /**
     * The grid layout is chosen only for "1". Any other string, null included, gives the list
     * layout.
     */
    public GoodsListAdapter(EasyActivity activity, String goodsGridMode) {
        this(activity, TextUtils.equals(goodsGridMode, "1") ? R.layout.goods_list_item_grid : R.layout.goods_list_item);
    }

    public GoodsListAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Goods goods, int position) {
        // Null items are skipped entirely, leaving the row's earlier content and listener in
        // place.
        if (goods == null) {
            return;
        }
        // Only the first image is loaded. With an empty list the logo shows the default picture,
        // so a recycled row does not keep the previous picture.
        if (goods.getImg() != null && goods.getImg().size() > 0) {
            ImageLoader.with(activity).load(goods.getImg().get(0)).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.goods_list_item_logo));
        } else {
            ((ImageView) holder.getView(R.id.goods_list_item_logo)).setImageResource(R.drawable.image_default);
        }
        // The tip view is shown only when GoodsUtils yields non-empty tip text, and its text is
        // set in either case.
        holder.setVisible(R.id.goods_list_item_logo_tips, !TextUtils.isEmpty(GoodsUtils.getLogoTips(activity, goods)));
        holder.setText(R.id.goods_list_item_logo_tips, GoodsUtils.getLogoTips(activity, goods));
        holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getGoodsNameText(activity, goods));
        holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getGoodsNameStyle(activity, goods));
        holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getGoodsNameSpan(activity, goods));
        holder.setContentDescription(R.id.goods_list_item_goodsname, goods.getGoodsName());
        // Presale counts only when both deposit and discount fee are above zero. Without presale,
        // the description needs a positive activityType and a non-empty activityDesc to be
        // visible.
        boolean showPresale = (goods.getPresale_deposit() > 0d && goods.getPresale_discount_fee() > 0d);
        holder.setVisible(R.id.goods_list_item_activity_desc, showPresale || (goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc())));
        holder.setText(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescText(activity, goods));
        holder.append(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescSpan(activity, goods));
        holder.setLabel(R.id.goods_list_item_shopname, TextUtils.isEmpty(goods.getShopName()) ? "" : goods.getShopName());
        // INVISIBLE holds the shop name's place in the row, so layouts stay aligned when the name
        // is empty.
        holder.setVisibility(R.id.goods_list_item_shopname, TextUtils.isEmpty(goods.getShopName()) ? View.INVISIBLE : View.VISIBLE);
        holder.setAlpha(R.id.goods_list_item_shopname, 0.6f);
        holder.setText(R.id.goods_list_item_saleqty_info, String.format(activity.getString(R.string.goods_list_item_tips_sale_qty_info), "" + GoodsUtils.formatSaleQty(activity, goods.getSaleQty())));
        // The play icon is GONE unless the video URL is an http or https URL.
        holder.setVisibility(R.id.goods_list_item_video_play, URLUtil.isNetworkUrl(goods.getVideoUrl()) ? View.VISIBLE : View.GONE);
        // The partner commission rate is checked first, so a partner sees the share text even at
        // zero commission. Otherwise a positive commissionMoney picks the second string, and a row
        // with neither keeps an empty, invisible line.
        if (PartnerUtils.getCommissionRate(activity) > 0) {
            holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission), "" + goods.getCommissionMoney()));
            holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
        } else if (goods.getCommissionMoney() > 0) {
            holder.setText(R.id.goods_list_item_commission_info, String.format(activity.getString(R.string.goods_list_item_tips_share_commission_update), "" + goods.getCommissionMoney()));
            holder.setVisibility(R.id.goods_list_item_commission_info, View.VISIBLE);
        } else {
            holder.setText(R.id.goods_list_item_commission_info, "");
            holder.setVisibility(R.id.goods_list_item_commission_info, View.INVISIBLE);
        }
        // A positive coupon value shows the coupon line and the original price struck through. A
        // zero or negative value hides the coupon line and blanks the price. Both branches draw
        // the couponed price with a coloured yuan sign and digits at 1.5 times the size.
        if (goods.getCouponValue() > 0) {
            holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
            holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponInfoText(goods)));
            holder.setText(R.id.goods_list_item_couponed_price, new SpannableTextBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            TextView priceTextView = (TextView) holder.getView(R.id.goods_list_item_sale_price);
            // The view is used directly here, so any layout given to the constructor must contain
            // goods_list_item_sale_price.
            priceTextView.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
            priceTextView.setText("￥" + GoodsUtils.getSalePriceText(goods));
        } else {
            holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
            holder.setText(R.id.goods_list_item_coupon_info, "");
            holder.setText(R.id.goods_list_item_couponed_price, new SpannableTextBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            TextView priceTextView = (TextView) holder.getView(R.id.goods_list_item_sale_price);
            priceTextView.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
            priceTextView.setText("");
        }
        // With rankingCount 2, the rows at positions 0 and 1 show 1 and 2, and position 2 hides
        // the badge.
        if (position + 1 <= rankingCount && rankingCount > 0) {
            holder.setVisibility(R.id.goods_list_item_ranking_num, View.VISIBLE);
            holder.setText(R.id.goods_list_item_ranking_num, (position + 1) + "");
        } else {
            holder.setVisibility(R.id.goods_list_item_ranking_num, View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils decides when a tap follows another too quickly, and such a tap is
                // ignored.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The URL checks repeat at tap time, so a coupon-mode tap on goods without a
                // network coupon URL falls back to the detail route.
                if (clickMode == 1 && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                    UmengUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                    AlimamaUtils.openCouponUrl(activity, goods);
                } else {
                    UmengUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
                    // The item id travels as an itemId= string next to the GoodsDetailActivity
                    // class name.
                    EasyTypeAction.e(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsDetailActivity", "itemId=" + goods.getItemId());
                }
            }
        });
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }

    public void setRankingCount(int rankingCount) {
        this.rankingCount = rankingCount;
    }
}
