/*
 * Lists the coupon goods of one shop beneath a header card that shows the shop's name, logo and
 * three scores. onViewCreated reads the shop id and the JSON-encoded shop and goods from the
 * arguments and adds the header to the adapter. loadData fetches the next page and onRefresh
 * fetches page 1, each first cancelling the request held in loadDisposable. After the inherited
 * onPageLoaded renders a page, the goods that was passed in is set as the adapter's top goods and
 * the shop header is filled in again.
 */
package cn.drabevex.dailycoupon.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsFormatter;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.list.EasyListResult;
import cn.drabevex.easyandroid.helper.BundleHelper;
import cn.drabevex.easyandroid.helper.activity.ActivityHelper;
import cn.drabevex.easyandroid.helper.image.ImageHelper;
import cn.drabevex.easyandroid.helper.json.JsonHelper;

import io.reactivex.rxjava3.functions.Consumer;

public class GoodsShopGoodsListFragment extends GoodsListFragment {
    protected String shopId;
    protected GoodsShop shop;
    protected Goods goods;

    protected LinearLayout shopContainer;
    protected ImageView shopIcon;
    protected TextView shopNameView;
    protected TextView shopTypeView;

    /**
     * The default "shop" and "goods" arguments are built from fields that are not yet assigned at
     * construction; onViewCreated parses these arguments only when they are non-empty.
     */
    public GoodsShopGoodsListFragment() {
        super();
        putArgument("shopId", "");
        putArgument("shop", JsonHelper.toJson(shop));
        putArgument("goods", JsonHelper.toJson(goods));
    }

    @Override
    public void loadData() {
        if (ActivityHelper.isInvalid(context)) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Always asks for coupon goods of shopId, on the page after the adapter's current one.
        loadDisposable = ShopGoodsApi.getShopGoods(context
                , "coupon"
                , selectedTag
                , shopId
                , adapter.getSortType()
                , adapter.getCurrentPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Goods> dataFlow) throws Throwable {
                        onPageLoaded(dataFlow, adapter.getCurrentPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        // An error becomes a result with code -1 and no list, so the inherited
                        // page handling shows the failure.
                        onPageLoaded(new EasyListResult<Goods>(-1, e.getMessage(), null, null), adapter.getCurrentPage() + 1);
                    }
                });
    }

    @Override
    public void onRefresh() {
        if (ActivityHelper.isInvalid(context)) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // A refresh keeps the tag and sort type but always requests page 1.
        loadDisposable = ShopGoodsApi.getShopGoods(context
                , "coupon"
                , selectedTag
                , shopId
                , adapter.getSortType()
                , 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Goods> dataFlow) throws Throwable {
                        onPageLoaded(dataFlow, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        onPageLoaded(new EasyListResult<Goods>(-1, e.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        shopId = BundleHelper.getString(getArguments(), "shopId", "");
        String shopJson = BundleHelper.getString(getArguments(), "shop", "");
        if (!TextUtils.isEmpty(shopJson)) {
            shop = JsonHelper.fromJson(shopJson, GoodsShop.class);
        }
        String goodsJson = BundleHelper.getString(getArguments(), "goods", "");
        if (!TextUtils.isEmpty(goodsJson)) {
            goods = JsonHelper.fromJson(goodsJson, Goods.class);
        }

        titleBar.setTitle(R.string.shop_goods_list_title);
        // The header is inflated without being attached to the list; adapter.addHeaderView places
        // it as the first row.
        View header = LayoutInflater.from(context).inflate(R.layout.goods_detail_shop_layout, recyclerView, false);
        shopContainer = ViewBinder.findView(header, R.id.goods_detail_shop_layout);
        shopIcon = ViewBinder.findView(header, R.id.goods_detail_shop_icon);
        shopNameView = ViewBinder.findView(header, R.id.goods_detail_shop_name);
        shopTypeView = ViewBinder.findView(header, R.id.goods_detail_shop_type);

        adapter.addHeaderView(header);
    }

    @Override
    public void onPageLoaded(EasyListResult<Goods> dataFlow, int currentPage) {
        // The inherited handler renders the page first; the top goods and shop card are applied
        // after it on every page.
        super.onPageLoaded(dataFlow, currentPage);
        adapter.setTopGoods(goods);
        // When the adapter holds fewer items than the value getSortType() returns, the loading
        // layout is hidden and the top goods is set again; for example, 2 items against a value of
        // 3 takes this branch.
        if (adapter.getDataList().size() < adapter.getSortType()) {
            loadingLayout.hide();
            adapter.setTopGoods(goods);
        }
        bindShopInfo();
    }

    /**
     * Does nothing while shop is null, so the header card stays as inflated when no shop was
     * passed in.
     */
    public void bindShopInfo() {
        if (shop != null) {
            // The open-shop button inside the card is hidden here.
            ViewBinder.setVisibility(shopContainer, R.id.goods_detail_shop_open_btn, View.GONE);
            shopContainer.setVisibility(View.VISIBLE);
            ViewBinder.showText(shopNameView, -1, shop.getShopName());
            shopTypeView.setText(GoodsFormatter.formatTitle(context, shop).append(" "));
            ImageHelper.with(context).load(shop.getShopLogo()).placeholder(R.drawable.image_default).into(shopIcon);
            // Score kinds 1, 2 and 3 fill the overall, service and shipping score views, in that
            // order.
            ViewBinder.setText(shopContainer, R.id.goods_detail_shop_score_dsr, ShopScoreHelper.getScore(context, shop, 1));
            ViewBinder.setText(shopContainer, R.id.goods_detail_shop_score_service, ShopScoreHelper.getScore(context, shop, 2));
            ViewBinder.setText(shopContainer, R.id.goods_detail_shop_score_ship, ShopScoreHelper.getScore(context, shop, 3));
        }
    }
}
