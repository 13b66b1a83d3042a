/*
 * Shows one goods item, picked by the itemId intent extra. A first request fills the header views
 * (banner, name, prices, coupon, description and recommendations). A second detail request then
 * merges richer fields into the same Goods object and renders again. All content sits in one
 * RecyclerView: its headers are fixed in onCreate, and its items are description images fetched at
 * the end of the detail request. The shared goods field is null until the first successful load
 * and drives every renderer and click handler, while once-only guards stop repeated renders from
 * fetching again.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AlimamaActions;
import cn.drabevex.dailycoupon.partner.PartnerUtils;
import cn.drabevex.dailycoupon.ui.shop.GoodsShop;
import cn.drabevex.dailycoupon.ui.shop.ShopScoreHelper;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.EasyUrls;
import cn.drabevex.easyandroid.bind.BindUtils;
import cn.drabevex.easyandroid.data.result.EasyListResult;
import cn.drabevex.easyandroid.data.result.EasyObjectResult;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.statusbar.StatusBarUtils;
import cn.drabevex.easyandroid.tools.ClassUtils;
import cn.drabevex.easyandroid.tools.ClickUtils;
import cn.drabevex.easyandroid.tools.ErrorMessageUtils;
import cn.drabevex.easyandroid.tools.IntentUtils;
import cn.drabevex.easyandroid.tools.NetworkUtils;
import cn.drabevex.easyandroid.tools.PreferencesUtils;
import cn.drabevex.easyandroid.tools.ToastUtils;
import cn.drabevex.easyandroid.tools.image.ImageLoader;
import cn.drabevex.easyandroid.tools.json.GsonUtils;
import cn.drabevex.easyandroid.tools.text.SpanBuilder;
import cn.drabevex.easyandroid.tools.text.TextParser;
import cn.drabevex.easyandroid.tools.ui.ActivityUtils;
import cn.drabevex.easyandroid.tools.ui.ClipboardUtils;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.umeng.UmengShare;
import cn.drabevex.easyandroid.util.umeng.UmengStats;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.comment.CommentInviteLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;
import cn.drabevex.easyandroid.view.squareview.SquareImageView;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Activity for a single goods item. It is its own refresh, click and long-click listener, so one
 * onClick and one onLongClick route every bound view by id.
 */
@SuppressLint("InflateParams")
public class GoodsDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Starts at 0, so the first setStatusBarStyle call with 1 or 2 always applies. After that, 1
     * means a transparent, light-mode bar and 2 means a theme-colored, dark-mode bar.
     */
    protected int statusBarMode;

    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected ImageView backButton;

    protected View bottomBackView;
    protected View copyTaoTokenView;
    protected TextView shareButton;
    protected TextView buyButton;
    protected TextView bottomTipsText;

    /**
     * Read from the intent in onCreate. It is replaced by the loaded goods' own id once a request
     * succeeds.
     */
    protected String itemId;
    /**
     * Null until onGoodsLoaded receives a successful result. Every click handler checks it for
     * null before acting, and loadGoodsDetail relies on it being set.
     */
    protected Goods goods;

    protected RecyclerView recyclerView;
    /**
     * The headers hold goods info, description, optional invite, shop, recommendations and the
     * picture title, in that order; the items are description image objects.
     */
    protected CommonHeaderFooterAdapter<JsonObject> descAdapter;

    protected View goodsView;
    /**
     * Null when the player class is absent, so every video call in this class checks for null
     * first.
     */
    protected VideoPlayView videoPlayView;
    protected LinearLayout couponInfoLayout;
    protected TextView couponTipsText;
    protected TextView couponInfoText;
    protected View commissionLayout;
    protected TextView commissionInfoText;
    protected TextView commissionTipsText;
    protected TextView couponedPriceText;
    protected TextView salePriceText;
    protected TextView saleQtyText;
    protected EasyBannerLayout bannerLayout;

    /**
     * Empty header slot; descriptionView is added to it the first time a non-empty description
     * arrives.
     */
    protected LinearLayout descContainer;
    protected View descriptionView;
    protected TextView descriptionText;

    /**
     * Added as a header only when its invite type is 1.
     */
    protected CommentInviteLayout inviteLayout;

    /**
     * Header slot that receives shopView once a shop is known, the same way descContainer receives
     * the description.
     */
    protected LinearLayout shopContainer;
    protected View shopView;
    protected ImageView shopLogo;
    protected TextView shopNameText;
    protected TextView shopTypeText;
    protected GoodsShop shop;
    /**
     * Set before the shop request is sent, so showShop asks the server for the shop at most once
     * per activity.
     */
    protected boolean shopFetched;

    protected View recommendView;
    protected RecyclerView recommendRecycler;
    /**
     * Uses a two-column grid. It is filled only while still empty, so later renders keep the first
     * recommendation list.
     */
    protected GoodsListAdapter recommendAdapter;

    protected View picTitleView;

    /**
     * With a network connection, it shows the loader, switches to the transparent bar style and
     * starts the request through onRefresh. Without one, it hides the list and shows an error
     * whose retry calls loadData again, so the network check runs on each retry.
     */
    @Override
    public void loadData() {
        if (NetworkUtils.isConnected(context)) {
            loadingLayout.showLoading("");
            setStatusBarStyle(1);
            onRefresh();
        } else {
            setStatusBarStyle(2);
            recyclerView.setVisibility(View.INVISIBLE);
            loadingLayout.showError(getString(R.string.tips_no_network), v -> loadData());
        }
    }

    /**
     * Uses the theme color for the bar and a darkened version of it as the background. The bar is
     * made transparent and offset by the back button so the banner can sit under it.
     */
    @Override
    public void initStatusBar() {
        int primaryColor = Color.parseColor(themeColor);
        int primaryBackgroundColor = ColorUtils.darken(primaryColor);
        super.setStatusBarColors(primaryBackgroundColor, primaryColor);
        StatusBarUtils.setTransparent(context, 0, BindUtils.findView(activityRoot, R.id.back));
        StatusBarUtils.setLightMode(context);
    }

    /**
     * Each branch changes the bar only when the mode actually differs, so repeated calls with the
     * same type do nothing. Any type other than 1 or 2 is ignored.
     */
    public void setStatusBarStyle(int type) {
        if (type == 1 && statusBarMode != type) {
            statusBarMode = type;
            StatusBarUtils.setTransparent(context, 0, null);
            StatusBarUtils.setLightMode(context);
        }
        if (type == 2 && statusBarMode != type) {
            statusBarMode = type;
            StatusBarUtils.setColor(context, Color.parseColor(themeColor), 0);
            StatusBarUtils.setDarkMode(context);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Formats the color int as eight hex digits with alpha first. A negative int prints as its
        // unsigned form, for example 0xFFFF5000 becomes "#FFFF5000", which Color.parseColor
        // accepts later.
        themeColor = String.format("#%08X", ContextCompat.getColor(context, R.color.easy_action_color));
        setContentView(R.layout.goods_detail_activity);
        // The whole screen depends on an item id, so an empty one ends the activity. The return
        // skips all view setup.
        itemId = IntentUtils.getStringExtra(getIntent(), "itemId", "");
        if (TextUtils.isEmpty(itemId)) {
            finish();
            return;
        }
        // A non-empty uid extra is kept in preferences under a fixed key; an empty or absent one
        // leaves the stored value untouched.
        if (!TextUtils.isEmpty(IntentUtils.getStringExtra(getIntent(), "uid", ""))) {
            PreferencesUtils.putString(context, "USER_TMP_MASTER_ID", IntentUtils.getStringExtra(getIntent(), "uid", ""));
        }

        loadingLayout = BindUtils.findView(activityRoot, R.id.loading_layout);
        refreshLayout = BindUtils.findView(activityRoot, R.id.refresh_layout);
        backButton = BindUtils.findView(activityRoot, R.id.back);
        backButton.setOnClickListener(v -> onBackPressed());
        recyclerView = BindUtils.findView(activityRoot, R.id.swipe_target);

        // Pull-to-refresh is turned off, so within this class onRefresh is reached through
        // loadData rather than by a swipe.
        refreshLayout.setRefreshEnabled(false);

        // Renders each description image item.
        descAdapter = new CommonHeaderFooterAdapter<JsonObject>(context, R.layout.goods_detail_desc_image_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                if (item != null) {
                    // Missing width or height falls back to -1. The same pair sizes the image load
                    // and sets the SquareImageView ratio.
                    int w = GsonUtils.getInt(item, "width", -1);
                    int h = GsonUtils.getInt(item, "height", -1);
                    ImageLoader.with(context).load(GsonUtils.getString(item, "", "")).size(w, h).into(holder.getView(R.id.goods_detail_desc_image_item_image));
                    ((SquareImageView) holder.getView(R.id.goods_detail_desc_image_item_image)).setRatio(w, h);
                }
            }
        };
        // Keeps up to five off-screen rows, including the heavy header views, so scrolling back
        // does not rebind them.
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(descAdapter);

        bottomTipsText = BindUtils.findView(activityRoot, R.id.goods_detail_bottom_tips);
        bottomBackView = BindUtils.findView(activityRoot, R.id.goods_detail_bottom_back);
        copyTaoTokenView = BindUtils.findView(activityRoot, R.id.goods_detail_bottom_copy_taokoken);
        shareButton = BindUtils.findView(activityRoot, R.id.goods_detail_bottom_share);
        buyButton = BindUtils.findView(activityRoot, R.id.goods_detail_bottom_buy);
        BindUtils.setOnClickListener(activityRoot, R.id.goods_detail_bottom_back, this);
        BindUtils.setOnClickListener(activityRoot, R.id.goods_detail_bottom_copy_taokoken, this);
        BindUtils.setOnClickListener(activityRoot, R.id.goods_detail_bottom_buy, this);
        BindUtils.setOnClickListener(activityRoot, R.id.goods_detail_bottom_share, this);

        // Inflated against the RecyclerView without attaching, so it gets suitable layout params
        // and is then added as the first header.
        goodsView = LayoutInflater.from(context).inflate(R.layout.goods_detail_goods_layout, recyclerView, false);
        // Must run after goodsView is inflated, because the player is placed inside a frame found
        // in goodsView.
        videoPlayView = createVideoPlayView();
        couponInfoLayout = BindUtils.findView(goodsView, R.id.goods_detail_coupon_info_layout);
        couponTipsText = BindUtils.findView(goodsView, R.id.goods_detail_coupon_info_tips);
        couponInfoText = BindUtils.findView(goodsView, R.id.goods_detail_coupon_info);
        commissionLayout = BindUtils.findView(goodsView, R.id.goods_detail_commission_layout);
        commissionInfoText = BindUtils.findView(goodsView, R.id.goods_detail_commission_info);
        commissionTipsText = BindUtils.findView(goodsView, R.id.goods_detail_commission_tips);
        couponedPriceText = BindUtils.findView(goodsView, R.id.goods_detail_couponed_price);
        salePriceText = BindUtils.findView(goodsView, R.id.goods_detail_sale_price);
        saleQtyText = BindUtils.findView(goodsView, R.id.goods_detail_saleqty_info);
        bannerLayout = BindUtils.findView(goodsView, R.id.goods_detail_goods_img_layout);
        // Banner of goods images. Tapping any page opens the image viewer at that page's position,
        // with the banner's whole item list passed as JSON.
        bannerLayout.setEasyBannerAdapter(new CommonLoopAdapter<String>(context, R.layout.goods_detail_image_item_layout) {
            @Override
            public void convert(ViewHolder holder, String item, int position) {
                if (item != null) {
                    ImageLoader.with(context).load(item).into(holder.getChild(R.id.goods_detail_image_item_img));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EasyTypeAction.startAction(context, "", "class", "cn.drabevex.easyandroid.imageselector.ImageDetailListActivity", "index=" + position + "&list=" + GsonUtils.toJson(getItems()));
                    }
                });
            }
        });
        // Clicks in the goods header go to onClick; a long press on the name goes to onLongClick
        // for copying.
        BindUtils.setOnClickListener(goodsView, R.id.goods_detail_commission_tips, this);
        BindUtils.setOnClickListener(goodsView, R.id.goods_detail_coupon_info_get_coupon, this);
        BindUtils.setOnClickListener(goodsView, R.id.goods_detail_goods_video_type_layout, this);
        BindUtils.setOnClickListener(goodsView, R.id.goods_detail_goods_video_type_video, this);
        BindUtils.setOnClickListener(goodsView, R.id.goods_detail_goods_video_type_image, this);
        BindUtils.setOnLongClickListener(goodsView, R.id.goods_detail_goods_name, this);
        descAdapter.addHeaderView(goodsView);

        // Adds the description slot as a header now, so its place in the list is fixed even though
        // the content arrives later.
        descContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.goods_detail_shop_parent_layout, recyclerView, false);
        descriptionView = LayoutInflater.from(context).inflate(R.layout.goods_detail_description_layout, recyclerView, false);
        descriptionText = BindUtils.findView(descriptionView, R.id.goods_detail_description);
        descAdapter.addHeaderView(descContainer);

        inviteLayout = (CommentInviteLayout) LayoutInflater.from(context).inflate(R.layout.goods_detail_invite_layout, recyclerView, false);
        // The invite header is included only for invite type 1; other types leave it out of the
        // list.
        if (inviteLayout.getInviteType() == 1) {
            descAdapter.addHeaderView(inviteLayout);
        }

        // Called after the invite header and before the shop header, so headers a subclass adds
        // there appear between the two.
        setupExtraViews();

        shopContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.goods_detail_shop_parent_layout, recyclerView, false);
        shopView = LayoutInflater.from(context).inflate(R.layout.goods_detail_shop_layout, recyclerView, false);
        shopLogo = BindUtils.findView(shopView, R.id.goods_detail_shop_icon);
        shopNameText = BindUtils.findView(shopView, R.id.goods_detail_shop_name);
        shopTypeText = BindUtils.findView(shopView, R.id.goods_detail_shop_type);
        BindUtils.setOnClickListener(shopView, R.id.goods_detail_shop_open_btn, this);
        // Shop slot header; showShop fills it later.
        descAdapter.addHeaderView(shopContainer);

        recommendView = LayoutInflater.from(context).inflate(R.layout.goods_detail_recommend_layout, recyclerView, false);
        recommendRecycler = BindUtils.findView(recommendView, R.id.goods_detail_recommend_recyclerview);
        recommendAdapter = new GoodsListAdapter(context, "1");
        recommendRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        // Nested scrolling is disabled because the grid sits inside the outer RecyclerView, which
        // does all the scrolling.
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setAdapter(recommendAdapter);
        BindUtils.setText(recommendView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_recommend));
        descAdapter.addHeaderView(recommendView);

        picTitleView = LayoutInflater.from(context).inflate(R.layout.goods_list_mark_title_layout, recyclerView, false);
        // Adds 4dp of bottom padding under the title that sits just above the description images.
        picTitleView.setPadding(0, 0, 0, DimenUtils.dpToPx(context, 4.0f));
        BindUtils.setText(picTitleView, R.id.goods_list_mark_title_title, getString(R.string.goods_detail_pic));
        descAdapter.addHeaderView(picTitleView);
    }

    /**
     * Empty hook that subclasses can override to add headers at this point in onCreate.
     */
    public void setupExtraViews() {
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that comes too quickly after the last one, so a double tap cannot start an
        // action twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Separate if checks compare the view id against each known id. Each id matches one
        // branch, so one tap triggers one action.
        if (view.getId() == R.id.goods_detail_goods_video_type_video) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_VIDEO");
            switchVideoMode(true);
            if (videoPlayView != null) {
                videoPlayView.resume();
            }
        }
        if (view.getId() == R.id.goods_detail_goods_video_type_image) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_IMAGE");
            switchVideoMode(false);
            if (videoPlayView != null) {
                videoPlayView.pause();
            }
        }
        // Needs a loaded shop. The target screen gets the theme color, shop name and id, and JSON
        // copies of both the shop and the goods as query-style parameters.
        if (view.getId() == R.id.goods_detail_shop_open_btn && shop != null) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_SHOP_OPEN");
            EasyTypeAction.startAction(context, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&title=" + shop.getShopName() + "&shopId=" + shop.getShopId() + "&shop=" + GsonUtils.toJson(shop) + "&goods=" + GsonUtils.toJson(goods));
        }
        if (view.getId() == R.id.goods_detail_commission_tips) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_COMMISSION_TIPS");
            // Partners at level 21 or above get the help page; every other level gets the partner
            // application page.
            if (PartnerUtils.getLevel(context) >= 21) {
                EasyTypeAction.startAction(context, "", "url", EasyHttp.getUrl(context, "/help").param("", "1001").toString(), "");
            } else {
                EasyTypeAction.startSimpleAction(context, getString(R.string.daogou_partner_info_apply), "url", EasyUrls.getBaseUrl(context) + "/daogou/partnerApply");
            }
        }
        if (view.getId() == R.id.goods_detail_bottom_back) {
            onBackPressed();
        }
        // The coupon button in the header and the bottom buy button both lead to onBuyNowClick.
        if (view.getId() == R.id.goods_detail_coupon_info_get_coupon) {
            onBuyNowClick(view);
        }
        if (view.getId() == R.id.goods_detail_bottom_copy_taokoken) {
            oncopyTaoTokenClick(view);
        }
        if (view.getId() == R.id.goods_detail_bottom_buy) {
            onBuyNowClick(view);
        }
        if (view.getId() == R.id.goods_detail_bottom_share) {
            onShareCommissionClick(view);
        }
    }

    /**
     * Returns the player view built inside the goods header, or null when the player class is not
     * present.
     */
    public VideoPlayView createVideoPlayView() {
        // The video player is only available when ExoPlayer is on the classpath
        if (ClassUtils.exists("com.google.android.exoplayer2.ui.PlayerView")) {
            FrameLayout videoPlayLayout = BindUtils.findView(goodsView, R.id.goods_detail_goods_video_play_layout);
            LayoutInflater.from(context).inflate(R.layout.goods_detail_goods_video_play_layout, videoPlayLayout);
            return BindUtils.findView(videoPlayLayout, R.id.goods_detail_goods_video_play_view);
        }
        return null;
    }

    /**
     * Shared handler for the first request, for its error path and for onRefresh replaying an
     * already loaded goods. It returns early if the activity is finishing, since the views may be
     * gone.
     */
    public void onGoodsLoaded(final EasyObjectResult<Goods> result) {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        // Clears every progress indicator whatever the outcome, so neither the loader nor a
        // refresh spinner stays on screen.
        loadingLayout.hide();
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // Success needs both code 0 and non-null data. A code 0 with no data is shown as an error.
        if (result.code == 0 && result.data != null) {
            goods = result.data;
            itemId = goods.getItemId();
            recyclerView.setVisibility(View.VISIBLE);
            BindUtils.setText(goodsView, R.id.goods_detail_goods_img_layout_tips, GoodsFormatter.getStateTips(context, goods));
            // The state tip shows only when state is not 1.
            BindUtils.setVisible(goodsView, R.id.goods_detail_goods_img_layout_tips, goods.getState() != 1);
            // The name is built in four steps: the prefix is set, then the tag, the badge and the
            // plain goods name are appended.
            BindUtils.setText(goodsView, R.id.goods_detail_goods_name, GoodsFormatter.getNamePrefix(context, goods));
            BindUtils.appendText(goodsView, R.id.goods_detail_goods_name, GoodsFormatter.getNameTag(context, goods));
            BindUtils.appendText(goodsView, R.id.goods_detail_goods_name, GoodsFormatter.getNameBadge(context, goods));
            BindUtils.appendString(goodsView, R.id.goods_detail_goods_name, goods.getGoodsName());
            // The activity line shows when both the presale deposit and the discount fee are
            // positive, or when there is a positive activity type with a non-empty description.
            BindUtils.setVisible(goodsView, R.id.goods_detail_activity_desc, (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) || (goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc())));
            BindUtils.setText(goodsView, R.id.goods_detail_activity_desc, GoodsFormatter.getActivityDesc(context, goods));
            BindUtils.appendText(goodsView, R.id.goods_detail_activity_desc, GoodsFormatter.getActivityTime(context, goods));
            bannerLayout.setItems(goods.getImg());
            bannerLayout.startAutoScroll(4000L);
            GoodsRecorder.record(context, goods);
            // These render from the current goods, then loadGoodsDetail sends the second request.
            // That request re-runs these renderers and fills the shop and image sections.
            showDescription();
            showPriceInfo();
            showRecommendGoods(result);
            loadGoodsDetail();
        } else {
            // On failure, the list is hidden and an error with a retry button is shown. A null or
            // empty server message falls back to the generic loading error text.
            setStatusBarStyle(2);
            recyclerView.setVisibility(View.INVISIBLE);
            loadingLayout.showError(ErrorMessageUtils.getMessage(context, result.message, getString(R.string.tips_loading_error)), v -> loadData());
        }
    }

    /**
     * Shows or hides the player frame and keeps the video and image toggle buttons in opposite
     * selected states.
     */
    public void switchVideoMode(boolean onVideo) {
        if (onVideo) {
            BindUtils.setVisibility(goodsView, R.id.goods_detail_goods_video_play_layout, View.VISIBLE);
            BindUtils.findView(goodsView, R.id.goods_detail_goods_video_type_video).setSelected(true);
            BindUtils.findView(goodsView, R.id.goods_detail_goods_video_type_image).setSelected(false);
        } else {
            BindUtils.setVisibility(goodsView, R.id.goods_detail_goods_video_play_layout, View.GONE);
            BindUtils.findView(goodsView, R.id.goods_detail_goods_video_type_video).setSelected(false);
            BindUtils.findView(goodsView, R.id.goods_detail_goods_video_type_image).setSelected(true);
        }
    }

    /**
     * Does nothing while the description is empty. The description view is added to its container
     * only on the first call, and later calls just refresh the text.
     */
    public void showDescription() {
        if (goods != null && !TextUtils.isEmpty(goods.getDescription())) {
            if (descContainer.getChildCount() <= 0) {
                descContainer.addView(descriptionView);
            }
            descriptionView.setVisibility(View.VISIBLE);
            BindUtils.showText(descriptionText, -1, TextParser.parse(goods.getDescription()));
            descriptionText.setOnLongClickListener(this);
        }
    }

    /**
     * Lays out prices and buttons from the goods. Goods in state 1 get the commission row, the
     * coupon or plain price and the buy buttons; any other state hides the buttons and clears the
     * price texts.
     */
    public void showPriceInfo() {
        if (goods != null) {
            if (goods.getState() == 1) {
                // Picks the commission wording by partner level: at least 21 shows the share
                // commission, exactly 20 the authorization prompt, 1 to 19 the upgrade prompt.
                final int partnerLevel = PartnerUtils.getLevel(context);
                if (partnerLevel >= 21) {
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    BindUtils.setText(commissionInfoText, -1, String.format(getString(R.string.goods_detail_share_commission), goods.getCommissionMoney()));
                    BindUtils.setTextRes(commissionTipsText, -1, R.string.goods_detail_share_commission_tips);
                } else if (partnerLevel == 20) {
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    BindUtils.setText(commissionInfoText, -1, String.format(getString(R.string.goods_detail_share_commission_auth), goods.getCommissionMoney()));
                    BindUtils.setTextRes(commissionTipsText, -1, R.string.goods_detail_share_commission_auth_now);
                } else if (partnerLevel > 0) {
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    BindUtils.setText(commissionInfoText, -1, String.format(getString(R.string.goods_detail_share_commission_update), goods.getCommissionMoney()));
                    BindUtils.setTextRes(commissionTipsText, -1, R.string.goods_detail_share_commission_update_now);
                } else {
                    // For a level of zero or less, the commission row gets a height of 0 and empty
                    // texts, which hides it while keeping it in the layout.
                    commissionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0));
                    BindUtils.setText(commissionInfoText, -1, "");
                    BindUtils.setText(commissionTipsText, -1, "");
                }

                bottomBackView.setVisibility(View.VISIBLE);
                copyTaoTokenView.setVisibility(View.VISIBLE);
                // A positive coupon value shows the coupon block, the coupon button label and a
                // struck-through original price under the couponed price.
                if (goods.getCouponValue() > 0) {
                    couponInfoLayout.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                    BindUtils.setText(buyButton, -1, getString(R.string.goods_detail_coupon_now));
                    // The couponed price is appended after the prefix in the coupon color, at 1.67
                    // times the normal text size.
                    BindUtils.setText(couponedPriceText, -1, new SpanBuilder(GoodsFormatter.getPricePrefix(context, goods)).append("", new ForegroundColorSpan(ContextCompat.getColor(context, R.color.goods_list_item_coupon_background))).appendSpans(GoodsFormatter.getCouponedPrice(goods), new RelativeSizeSpan(1.67f), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.goods_list_item_coupon_background))));
                    BindUtils.setText(salePriceText, -1, "" + GoodsFormatter.getSalePrice(goods));
                    salePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    BindUtils.setText(saleQtyText, -1, String.format(getString(R.string.goods_detail_sale_qty), "" + GoodsFormatter.formatQty(context, goods.getSaleQty())));
                    BindUtils.setText(couponInfoText, -1, "" + String.format(getString(R.string.goods_list_item_tips_coupon_info, GoodsFormatter.getCouponInfo(goods))));
                    // Expects the coupon end time in "yyyy-MM-dd HH:mm:ss" form and shows only its
                    // date part.
                    BindUtils.setText(couponTipsText, -1, new SpanBuilder(String.format(getString(R.string.goods_detail_coupon_endtime), LocalDateTime.parse(goods.getCouponEndTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))));
                    // When the coupon value is larger than the sale price, the coupon's condition
                    // amount is added to the tip.
                    if (goods.getCouponValue() > goods.getSalePrice()) {
                        couponTipsText.append("");
                        couponTipsText.append(String.format(getString(R.string.goods_detail_coupon_condition), GoodsFormatter.formatPrice(goods.getCouponCondition())));
                    }
                } else {
                    // Without a coupon, the coupon block is hidden, the button reads as a plain
                    // buy, and the sale price and coupon texts are emptied. The couponed price
                    // text is still shown.
                    couponInfoLayout.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.VISIBLE);
                    BindUtils.setText(buyButton, -1, getString(R.string.goods_detail_buy_now));
                    BindUtils.setText(couponedPriceText, -1, new SpanBuilder(GoodsFormatter.getPricePrefix(context, goods)).append("", new ForegroundColorSpan(ContextCompat.getColor(context, R.color.goods_list_item_coupon_background))).appendSpans(GoodsFormatter.getCouponedPrice(goods), new RelativeSizeSpan(1.67f), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.goods_list_item_coupon_background))));
                    BindUtils.setText(salePriceText, -1, "");
                    salePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    BindUtils.setText(saleQtyText, -1, String.format(getString(R.string.goods_detail_sale_qty), "" + GoodsFormatter.formatQty(context, goods.getSaleQty())));
                    BindUtils.setText(couponInfoText, -1, "");
                    BindUtils.setText(couponTipsText, -1, "");
                }
            } else {
                // Goods in any state other than 1 lose every purchase control, and the bottom tip
                // is shown in their place.
                shareButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                couponInfoText.setVisibility(View.GONE);
                couponTipsText.setVisibility(View.GONE);
                bottomBackView.setVisibility(View.GONE);
                copyTaoTokenView.setVisibility(View.GONE);

                bottomTipsText.setVisibility(View.VISIBLE);
                BindUtils.setText(buyButton, -1, "");
                BindUtils.setText(couponedPriceText, -1, "");
                BindUtils.setText(salePriceText, -1, "");
                salePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                BindUtils.setText(saleQtyText, -1, "");
                BindUtils.setText(couponInfoText, -1, "");
                BindUtils.setText(couponTipsText, -1, "");
            }
        }
    }

    /**
     * Runs only once goods is set and the adapter is still empty, so the images are requested at
     * most once per successful fill. A non-zero result code leaves the list empty and is not
     * retried here.
     */
    public void loadDescImages() {
        if (goods == null || descAdapter.getItems().size() > 0) {
            return;
        }
        GoodsApi.fetchDescImages(context, goods.getItemId(), new Consumer<EasyListResult<JsonObject>>() {
            @Override
            public void accept(EasyListResult<JsonObject> result) throws Throwable {
                if (result.code == 0) {
                    descAdapter.setItems(result.data);
                }
            }
        });
    }

    /**
     * Requires goods to be set, as in its only caller's success branch. It fetches the detail
     * record and merges selected fields into the existing goods instead of replacing it, so fields
     * the detail lacks keep their first values.
     */
    public void loadGoodsDetail() {
        GoodsApi.fetchGoodsDetail(context, goods.getItemId(), new Consumer<EasyObjectResult<Goods>>() {
            @Override
            public void accept(EasyObjectResult<Goods> result) throws Throwable {
                if (result.code == 0 && result.data != null) {
                    // Activity fields are taken from the detail only when its activity type
                    // differs and is greater than 1.
                    if (goods.getActivityType() != result.data.getActivityType() && result.data.getActivityType() > 1) {
                        goods.setActivityDesc(result.data.getActivityDesc());
                        goods.setActivityEndTime(result.data.getActivityEndTime());
                        goods.setActivityStartTime(result.data.getActivityStartTime());
                        goods.setActivityType(result.data.getActivityType());
                    }
                    // The description is replaced only by a different, non-empty one, so an empty
                    // detail description never erases the first.
                    if (!TextUtils.equals(goods.getDescription(), result.data.getDescription()) && !TextUtils.isEmpty(result.data.getDescription())) {
                        goods.setDescription(result.data.getDescription());
                    }

                    // A video is adopted only when the goods had none. The view starts in image
                    // mode, and when a player exists the toggle is shown and the player is
                    // prepared with the URL.
                    if (TextUtils.isEmpty(goods.getVideoUrl()) && !TextUtils.isEmpty(result.data.getVideoUrl())) {
                        goods.setVideoUrl(result.data.getVideoUrl());
                        switchVideoMode(false);
                        if (videoPlayView != null) {
                            BindUtils.setVisibility(activityRoot, R.id.goods_detail_goods_video_type_layout, View.VISIBLE);
                            videoPlayView.prepare(0, false);
                            videoPlayView.setVideoUrl(goods.getVideoUrl());
                        }
                    }

                    // Replaces the coupon only when the detail has a positive value with an
                    // activity id, the current coupon is absent or smaller, and the current click
                    // URL is a network URL. Example: a current coupon of 5 and a detail coupon of
                    // 10 are swapped, while 10 against 5 is kept.
                    if ((goods.getCouponValue() <= 0 || (goods.getCouponValue() > 0 && goods.getCouponValue() < result.data.getCouponValue())) && result.data.getCouponValue() > 0 && !TextUtils.isEmpty(result.data.getCouponActivityId()) && !TextUtils.isEmpty(goods.getCoupon_click_url()) && URLUtil.isNetworkUrl(goods.getCoupon_click_url())) {
                        goods.setCouponValue(result.data.getCouponValue());
                        goods.setCouponCondition(result.data.getCouponCondition());
                        goods.setCouponStartTime(result.data.getCouponStartTime());
                        goods.setCouponEndTime(result.data.getCouponEndTime());
                        goods.setCouponActivityId(result.data.getCouponActivityId());
                        goods.setCouponRemainedQty(result.data.getCouponRemainedQty());
                        goods.setCouponReceiveQty(result.data.getCouponReceiveQty());
                        goods.setCouponUrl(result.data.getCouponUrl());
                        // Keeps the existing click URL and adds the new coupon's activity id to it
                        // as a parameter.
                        goods.setCoupon_click_url(EasyHttp.getUrl(context, goods.getCoupon_click_url()).param("activityId", result.data.getCouponActivityId()).toString());
                    }
                    // Redraws every section from the merged goods, the same sequence as in
                    // onGoodsLoaded.
                    BindUtils.setText(goodsView, R.id.goods_detail_goods_name, GoodsFormatter.getNamePrefix(context, goods));
                    BindUtils.appendText(goodsView, R.id.goods_detail_goods_name, GoodsFormatter.getNameTag(context, goods));
                    BindUtils.appendText(goodsView, R.id.goods_detail_goods_name, GoodsFormatter.getNameBadge(context, goods));
                    BindUtils.appendString(goodsView, R.id.goods_detail_goods_name, goods.getGoodsName());
                    BindUtils.setVisible(goodsView, R.id.goods_detail_activity_desc, (goods.getPresale_deposit() > 0 && goods.getPresale_discount_fee() > 0) || (goods.getActivityType() > 0 && !TextUtils.isEmpty(goods.getActivityDesc())));
                    BindUtils.setText(goodsView, R.id.goods_detail_activity_desc, GoodsFormatter.getActivityDesc(context, goods));
                    BindUtils.appendText(goodsView, R.id.goods_detail_activity_desc, GoodsFormatter.getActivityTime(context, goods));
                    bannerLayout.setItems(goods.getImg());
                    bannerLayout.startAutoScroll(4000L);
                    GoodsRecorder.record(context, goods);
                    showDescription();
                    showPriceInfo();
                    showRecommendGoods(result);
                    // Shop and description images are handled only here. As a result, they appear
                    // after the detail request and not after the first one.
                    showShop(result.extra);
                    loadDescImages();
                }
            }
        });
    }

    /**
     * Fills the recommendations only when the adapter is still empty and the result's extra is a
     * JSON object with a recommendGoodsList entry.
     */
    public void showRecommendGoods(EasyObjectResult<Goods> result) {
        if (recommendAdapter.getItems().size() <= 0 && result != null && result.extra instanceof JsonObject) {
            JsonObject resultJson = (JsonObject) result.extra;
            if (GsonUtils.has(resultJson, "recommendGoodsList")) {
                try {
                    // A parse failure is swallowed, which leaves the recommendation section as it
                    // was.
                    ArrayList<Goods> apiGoods = GsonUtils.toList(resultJson.get("recommendGoodsList"), Goods.class);
                    recommendAdapter.updateItems(apiGoods, 4);
                    // The section is hidden whenever the adapter ends up with no items.
                    recommendView.setVisibility(recommendAdapter.getItems().size() <= 0 ? View.GONE : View.VISIBLE);
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Accepts any object and uses it only if it is a GoodsShop. The detail result's extra is
     * passed here and to showRecommendGoods, and each keeps only the type it expects.
     */
    public void showShop(Object data) {
        GoodsShop tmpShop = null;
        if (data != null && data instanceof GoodsShop) {
            tmpShop = (GoodsShop) data;
        }
        if (tmpShop != null) {
            shop = tmpShop;
            // The shop view is added once and then only refreshed.
            if (shopContainer.getChildCount() <= 0) {
                shopContainer.addView(shopView);
            }
            shopView.setVisibility(View.VISIBLE);
            BindUtils.showText(shopNameText, -1, shop.getShopName());
            BindUtils.setText(shopTypeText, -1, GoodsFormatter.getShopType(context, shop).append(" "));
            ImageLoader.with(context).load(shop.getShopLogo()).placeholder(R.drawable.image_default).into(shopLogo);
            // The three score lines come from the same helper, with indexes 1, 2 and 3 for the
            // three score views.
            BindUtils.setText(shopView, R.id.goods_detail_shop_score_dsr, ShopScoreHelper.getScoreText(context, shop, 1));
            BindUtils.setText(shopView, R.id.goods_detail_shop_score_service, ShopScoreHelper.getScoreText(context, shop, 2));
            BindUtils.setText(shopView, R.id.goods_detail_shop_score_ship, ShopScoreHelper.getScoreText(context, shop, 3));
        }
        // The shop is fetched at most once, so a fetched shop without a logo is shown as it is.
        if (!shopFetched && (tmpShop == null || TextUtils.isEmpty(tmpShop.getShopLogo()))) {
            shopFetched = true;
            // The response calls showShop again with the fetched shop. Because shopFetched is
            // already true, that second call only renders and sends no new request.
            GoodsApi.fetchShop(context, goods.getItemId(), new Consumer<EasyObjectResult<GoodsShop>>() {
                @Override
                public void accept(EasyObjectResult<GoodsShop> result) throws Throwable {
                    if (result.code == 0) {
                        showShop(result.data);
                    }
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long press on the name copies the plain goods name. The toast shows only if the
        // clipboard reports code 1 with non-empty text.
        if (view.getId() == R.id.goods_detail_goods_name && goods != null) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_GOODS_NAME");
            ClipboardUtils.copy(context, goods.getGoodsName(), new ClipboardUtils.Callback<CharSequence>() {
                @Override
                public void onResult(int code, CharSequence message) {
                    if (code == 1 && !TextUtils.isEmpty(message)) {
                        ToastUtils.show(context, R.string.goods_detail_copy_name_success);
                    }
                }
            });
            // Returns true so the long press is consumed and no click follows.
            return true;
        }
        // Long press on the description copies the raw description, not the parsed text shown on
        // screen.
        if (view.getId() == R.id.goods_detail_description && goods != null) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_DESCRIPTION_CLICK");
            ClipboardUtils.copy(context, goods.getDescription(), new ClipboardUtils.Callback<CharSequence>() {
                @Override
                public void onResult(int code, CharSequence message) {
                    if (code == 1 && !TextUtils.isEmpty(message)) {
                        ToastUtils.show(context, R.string.goods_detail_copy_description_success);
                    }
                }
            });
            return true;
        }
        // Any other view is left unconsumed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any spinner still showing and stops the banner while hidden; onResume restarts
        // the banner scroll.
        refreshLayout.setRefreshing(false);
        if (bannerLayout != null) {
            bannerLayout.stopAutoScroll();
        }
        // The video is paused only when both isShowing and the player are set, the same test used
        // by the other lifecycle methods.
        if (isShowing && videoPlayView != null) {
            videoPlayView.pause();
        }
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        // Once goods is loaded, a refresh replays it as a successful result instead of requesting
        // again. This re-runs rendering and the detail request.
        if (goods != null) {
            onGoodsLoaded(new EasyObjectResult<Goods>(0, "", goods, ""));
            return;
        }
        // The first request. Both success and error paths end in onGoodsLoaded, and an error
        // becomes a code -1 result carrying the throwable's message.
        GoodsApi.requestGoods(context, itemId).observeToEasyObject(Goods.class).subscribe(new Consumer<EasyObjectResult<Goods>>() {
            @Override
            public void accept(@NonNull EasyObjectResult<Goods> result) throws Throwable {
                onGoodsLoaded(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                onGoodsLoaded(new EasyObjectResult<Goods>(-1, throwable.getMessage(), null, null));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            // Restarts the banner scroll stopped in onPause.
            bannerLayout.startAutoScroll(4000L);
        }
        if (isShowing && videoPlayView != null) {
            videoPlayView.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 20011, 20012 and 20013 repeat the copy, buy or share action when the
        // result is OK. Any other code, or one of these without OK, goes to the share library's
        // result handler.
        if (requestCode == 20011 && resultCode == RESULT_OK) {
            AlimamaActions.copyTaoToken(context, goods);
        } else if (requestCode == 20012 && resultCode == RESULT_OK) {
            AlimamaActions.buyNow(context, goods);
        } else if (requestCode == 20013 && resultCode == RESULT_OK) {
            AlimamaActions.shareCommission(context, goods);
        } else {
            UmengShare.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop pass the activity's visibility to the player under the same isShowing
        // check.
        if (isShowing && videoPlayView != null) {
            videoPlayView.onActivityStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isShowing && videoPlayView != null) {
            videoPlayView.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share library on every destroy, but the player only under the same
        // isShowing check as the other lifecycle calls.
        UmengShare.release(context);
        if (isShowing && videoPlayView != null) {
            videoPlayView.release();
        }
    }

    /**
     * Reached from both coupon and buy buttons. It logs the event and hands the loaded goods to
     * AlimamaActions, and does nothing before goods is loaded.
     */
    public void onBuyNowClick(View view) {
        if (goods != null) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_BUY_NOW");
            AlimamaActions.buyNow(context, goods);
        }
    }

    /**
     * Bottom copy button. It is guarded by goods like the other bottom actions and also repeated
     * from onActivityResult for code 20011.
     */
    public void oncopyTaoTokenClick(View view) {
        if (goods != null) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_COPY_TAOTOKEN");
            AlimamaActions.copyTaoToken(context, goods);
        }
    }

    /**
     * Bottom share button. Code 20013 in onActivityResult repeats the same shareCommission call.
     */
    public void onShareCommissionClick(View view) {
        if (goods != null) {
            UmengStats.onEvent(context, "GOODS_DETAIIL", "GOODS_DETAIL_SHARE_COMMISSION");
            AlimamaActions.shareCommission(context, goods);
        }
    }
}
