/*
 * Binds Goods items to list or grid rows inside a native ad adapter. For each row it fills the
 * image, name, activity text, shop, sales, commission, coupon price and an optional ranking badge.
 * convertItem sets or clears every view it touches on each call, because rows are recycled and
 * would otherwise keep the previous item's values. rankingCount is read when a row is bound, while
 * clickMode is read when a row is tapped. A tap either opens the coupon URL or passes the item id
 * with the GoodsDetailActivity class name to EasyTypeAction.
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

import cn.drabevex.adplus.AdPlusNativeAdapter;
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

public class GoodsListAdAdapter extends AdPlusNativeAdapter<Goods> {
    /**
     * The value 1 makes a tap open the goods' coupon URL when that is a network URL. Any other
     * value, including the default 0, takes the detail route.
     */
    protected int clickMode;
    /**
     * This is the number of leading rows that show a 1-based rank badge, and the default 0 shows
     * none.
     */
    protected int rankingCount;

    /**
     * Only goodsGridMode "1" picks the grid item layout. Null, empty or any other value gives the
     * single-column layout.
     */
    public GoodsListAdAdapter(EasyActivity activity, String goodsGridMode) {
        this(activity, TextUtils.equals(goodsGridMode, "1") ? R.layout.goods_list_item_grid : R.layout.goods_list_item);
    }

    public GoodsListAdAdapter(EasyActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void convertItem(ViewHolder holder, Goods goods, int position) {
        // A null item leaves the recycled row as it was and attaches no new click listener.
        if (goods == null) {
            return;
        }
        // Only the first image is loaded. With no images the logo shows the default picture, so a
        // recycled row does not keep the previous item's picture.
        if (goods.getImg() != null && goods.getImg().size() > 0) {
            ImageLoader.with(activity).load(goods.getImg().get(0)).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.goods_list_item_logo));
        } else {
            ((ImageView) holder.getView(R.id.goods_list_item_logo)).setImageResource(R.drawable.image_default);
        }
        holder.setVisible(R.id.goods_list_item_logo_tips, !TextUtils.isEmpty(GoodsUtils.getLogoTips(activity, goods)));
        holder.setText(R.id.goods_list_item_logo_tips, GoodsUtils.getLogoTips(activity, goods));
        holder.setText(R.id.goods_list_item_goodsname, GoodsUtils.getGoodsNameText(activity, goods));
        // The name is built in three pieces: the base text first, then the style and span parts
        // appended after it.
        holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getGoodsNameStyle(activity, goods));
        holder.append(R.id.goods_list_item_goodsname, GoodsUtils.getGoodsNameSpan(activity, goods));
        holder.setContentDescription(R.id.goods_list_item_goodsname, goods.getGoodsName());
        // Presale text needs both a positive deposit and a positive discount fee. Without that,
        // the description shows only when activityType is positive and activityDesc is non-empty.
        boolean showPresale = (goods.getPresale_deposit() > 0d && goods.getPresale_discount_fee() > 0d);
        holder.setVisible(R.id.goods_list_item_activity_desc, showPresale || (goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc())));
        holder.setText(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescText(activity, goods));
        holder.append(R.id.goods_list_item_activity_desc, GoodsUtils.getActivityDescSpan(activity, goods));
        holder.setLabel(R.id.goods_list_item_shopname, TextUtils.isEmpty(goods.getShopName()) ? "" : goods.getShopName());
        // INVISIBLE rather than GONE keeps the shop name's space, so rows line up whether or not a
        // shop name exists.
        holder.setVisibility(R.id.goods_list_item_shopname, TextUtils.isEmpty(goods.getShopName()) ? View.INVISIBLE : View.VISIBLE);
        holder.setAlpha(R.id.goods_list_item_shopname, 0.6f);
        holder.setText(R.id.goods_list_item_saleqty_info, String.format(activity.getString(R.string.goods_list_item_tips_sale_qty_info), "" + GoodsUtils.formatSaleQty(activity, goods.getSaleQty())));
        // The play icon shows only for an http or https video URL, so a null or empty URL hides
        // it.
        holder.setVisibility(R.id.goods_list_item_video_play, URLUtil.isNetworkUrl(goods.getVideoUrl()) ? View.VISIBLE : View.GONE);
        // A positive partner commission rate shows the share-commission text even when
        // commissionMoney is 0. Without a rate, a positive commissionMoney shows the alternative
        // string, and otherwise the line is blanked but keeps its space.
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
        // With a coupon, the struck-through sale price sits beside the couponed price. Without
        // one, the coupon line is removed and the sale price text is emptied. The couponed price
        // is drawn either way, with the digits at 1.5 times the size of the yuan sign.
        if (goods.getCouponValue() > 0) {
            holder.setVisibility(R.id.goods_list_item_coupon_info, View.VISIBLE);
            holder.setText(R.id.goods_list_item_coupon_info, String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsUtils.getCouponInfoText(goods)));
            holder.setText(R.id.goods_list_item_couponed_price, new SpannableTextBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            TextView priceTextView = (TextView) holder.getView(R.id.goods_list_item_sale_price);
            // The sale price view may be absent from the layout, and binding then skips it.
            if (priceTextView != null) {
                // setFlags replaces all of the paint's flags with strike-through plus anti-alias.
                priceTextView.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                priceTextView.setText("￥" + GoodsUtils.getSalePriceText(goods));
            }
        } else {
            holder.setVisibility(R.id.goods_list_item_coupon_info, View.GONE);
            holder.setText(R.id.goods_list_item_coupon_info, "");
            holder.setText(R.id.goods_list_item_couponed_price, new SpannableTextBuilder("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(GoodsUtils.getCouponedPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            TextView priceTextView = (TextView) holder.getView(R.id.goods_list_item_sale_price);
            if (priceTextView != null) {
                priceTextView.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                priceTextView.setText("");
            }
        }
        // With rankingCount 3, positions 0, 1 and 2 show 1, 2 and 3, and from position 3 onward
        // the badge is hidden.
        if (position + 1 <= rankingCount && rankingCount > 0) {
            holder.setVisibility(R.id.goods_list_item_ranking_num, View.VISIBLE);
            holder.setText(R.id.goods_list_item_ranking_num, (position + 1) + "");
        } else {
            holder.setVisibility(R.id.goods_list_item_ranking_num, View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickUtils reports as too fast is dropped without logging.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // clickMode is read at tap time, so a later setClickMode call also changes rows
                // that are already bound.
                if (clickMode == 1 && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                    UmengUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "OPEN_COUPON_CLICK_URL");
                    AlimamaUtils.openCouponUrl(activity, goods);
                } else {
                    // Every other case logs GOODS_DETAIL and passes an itemId= argument together
                    // with the detail activity's class name.
                    UmengUtils.onEvent(activity, "GOODS_LIST_ITEM_CLICK", "GOODS_DETAIL");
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
