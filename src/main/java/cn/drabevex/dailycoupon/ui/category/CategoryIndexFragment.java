/*
 * Presents a two-pane category browser: a vertical list of top-level categories and, for the one
 * selected, a banner plus a three-column grid of its subcategories under a title header. loadData
 * checks the network and calls onRefresh, which fetches the top-level list, fills the left pane
 * and selects its first entry. selectIndex updates the highlight, scroll position, header title,
 * subcategory grid and banner together, and taps in the left pane go through it as well.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.model.EasyListResult;
import cn.drabevex.easyandroid.helper.BundleUtils;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.activity.ActivityUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * 商品分类
 */
public class CategoryIndexFragment extends EasyFragment {
    protected TitleBar titleBar;
    protected LoadingLayout loadingLayout;
    protected CategoryIndexAdapter indexAdapter;
    protected CategoryAdapter subAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView subRecyclerView;
    protected EasyBannerLayout bannerLayout;
    protected TextView headerTitle;
    /**
     * Holds the running category request so that a new refresh can cancel it first.
     */
    protected Disposable refreshDisposable;

    /**
     * Defaults for the title bar arguments read in onViewCreated.
     */
    public CategoryIndexFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("searchLayoutMode", "1");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_category_fragment, container, false);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBar) ViewBinder.findView(view, R.id.titlebar);
        loadingLayout = (LoadingLayout) ViewBinder.findView(view, R.id.loading_layout);
        recyclerView = (RecyclerView) ViewBinder.findView(view, R.id.goods_category_recyclerview1);
        subRecyclerView = (RecyclerView) ViewBinder.findView(view, R.id.goods_category_recyclerview2);
        titleBar.setTitle(TextUtils.isEmpty(BundleUtils.getString(getArguments(), "title", "")) ? "" : BundleUtils.getString(getArguments(), "title", ""));
        titleBar.setVisible(TextUtils.equals(BundleUtils.getString(getArguments(), "showTitleBar", ""), "1"));
        // A back action is added when showBackAction is "1", and also whenever searchLayoutMode is
        // "2".
        if (TextUtils.equals(BundleUtils.getString(getArguments(), "showBackAction", ""), "1") || TextUtils.equals(BundleUtils.getString(getArguments(), "searchLayoutMode", ""), "2")) {
            titleBar.addLeftAction(new TitleBar.BackAction(activity));
        }
        titleBar.setSearchLayout(BundleUtils.getString(getArguments(), "searchLayoutMode", ""), new TitleBar.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        indexAdapter = new CategoryIndexAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(indexAdapter);

        // Reuses CategoryAdapter with a different cell layout, so tapping a subcategory opens the
        // goods list the same way as in the category grid header.
        subAdapter = new CategoryAdapter(activity, themeColor, R.layout.goods_category_item_2);
        subRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        subRecyclerView.setNestedScrollingEnabled(false);
        subRecyclerView.setAdapter(subAdapter);

        bannerLayout = (EasyBannerLayout) ViewBinder.findView(view, R.id.goods_category_banner_layout);
        // The banner starts hidden; selectIndex shows it only for categories that have banners.
        bannerLayout.setVisibility(View.GONE);
        bannerLayout.setAspectRatio(5, 2);
        bannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // Inflated without a parent because it is added to the grid as a header view rather than
        // to a container.
        View titleLayout = LayoutInflater.from(activity).inflate(R.layout.goods_category_header, null);
        headerTitle = (TextView) ViewBinder.findView(titleLayout, R.id.goods_list_mark_title_title);
        // The size is applied in pixels because getDimension already returns pixels, so the value
        // is not scaled a second time.
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));
        // The color int -1 is 0xFFFFFFFF, opaque white.
        ViewBinder.setBackgroundColor(titleLayout, R.id.goods_list_mark_title_layout, -1);
        subAdapter.addHeaderView(titleLayout);
    }

    @Override
    public void loadData() {
        // Without a network an error view with a retry button is shown; retry calls loadData
        // again, so the network is checked again first.
        if (NetworkUtils.isAvailable(activity)) {
            // The loading view covers the screen until onRefresh's success callback hides it or
            // its error callback replaces it.
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Cancels a request still in flight so that only the newest response updates the panes.
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }
        refreshDisposable = CouponApi.categoryIndexList(activity).observeToEasyList(CategoryIndex.class).subscribe(new Consumer<EasyListResult<CategoryIndex>>() {
            @Override
            public void accept(EasyListResult<CategoryIndex> result) throws Throwable {
                loadingLayout.hide();
                // The left pane is filled and its first category selected, so the right pane shows
                // content as soon as loading finishes.
                indexAdapter.setItems(result.list);
                selectIndex(0, result.list.get(0));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failed request shows its error message with a retry button that goes back
                // through loadData.
                loadingLayout.showError(throwable.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.startAutoPlay(3000L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerLayout != null) {
            bannerLayout.stopAutoPlay();
        }
    }

    /**
     * Called after loading and on every tap in the left pane; the highlight, scroll position,
     * header title and grid change together before the banner is updated.
     */
    public void selectIndex(int position, CategoryIndex categoryIndex) {
        indexAdapter.setSelectedPosition(position);
        recyclerView.smoothScrollToPosition(position);
        ViewBinder.setText(headerTitle, -1, categoryIndex.getCategoryName());
        subAdapter.setItems(categoryIndex.getSubList());
        // Any exception while updating the banner is swallowed; the title and grid changes made
        // above stay in place.
        try {
            if (categoryIndex.getTopBannerList() != null && categoryIndex.getTopBannerList().size() > 0) {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.setItems(categoryIndex.getTopBannerList());
                bannerLayout.startAutoPlay(3000L);
            } else {
                // A category without banners hides the banner, clears the slides shown for the
                // previous category and stops playback.
                bannerLayout.setVisibility(View.GONE);
                bannerLayout.setItems(null);
                bannerLayout.stopAutoPlay();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Left-pane adapter that draws the row at selectedPosition with white text on a round
     * background and every other row in the normal item color with no background.
     */
    class CategoryIndexAdapter extends CommonAdapter<CategoryIndex> {

        /**
         * Starts at 0, so the first row is highlighted even before selectIndex runs.
         */
        private int selectedPosition;

        public CategoryIndexAdapter(EasyActivity activity) {
            super(activity, R.layout.goods_category_index_item);
        }

        @Override
        public void convert(ViewHolder h, CategoryIndex item, int position) {
            if (item != null) {
                h.setText(R.id.goods_category_index_item_text, item.getCategoryName());
                h.setTextColorRes(R.id.goods_category_index_item_text, selectedPosition == position ? R.color.white : R.color.easy_item_text);
                // Rows that are not selected get background 0 explicitly because recycled rows may
                // still carry the highlight.
                h.getView(R.id.goods_category_index_item_text).setBackgroundResource(selectedPosition == position ? R.drawable.easy_button_action_round_selector : 0);
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position and item captured at bind time are passed to selectIndex.
                        selectIndex(position, item);
                    }
                });
            }
        }

        public CategoryIndex getSelectedItem() {
            return (CategoryIndex) getItem(selectedPosition);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // The whole list is rebound because both the previously highlighted row and the new
            // one have to be redrawn.
            notifyDataSetChanged();
        }
    }
}
