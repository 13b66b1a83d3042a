/*
 * Shows the goods of one category as a paged list and can add two header views above it, built
 * from the extra data a page response carries: an auto-playing banner and a five-column grid of
 * subcategories. onRefresh and onLoadMore both request a page and route success or failure into
 * onPageLoaded, which updates the headers before handing the result to the inherited list
 * handling. Each request first disposes the previous subscription held in loadDisposable, so only
 * the newest request can deliver a page. The header views are built in onViewCreated but attached
 * to the list only once data for them arrives.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.model.EasyListResult;
import cn.drabevex.easyandroid.helper.BundleUtils;
import cn.drabevex.easyandroid.helper.activity.ActivityUtils;
import cn.drabevex.easyandroid.helper.json.GsonUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class CategoryGoodsListFragment extends GoodsListFragment {

    protected EasyBannerLayout bannerLayout;
    protected RecyclerView categoryRecyclerView;
    protected String categoryId;
    protected CategoryAdapter categoryAdapter;
    protected View headerView;

    /**
     * Defaults make both arguments present even when the creator sets neither; onViewCreated reads
     * them back with empty-string fallbacks.
     */
    public CategoryGoodsListFragment() {
        putArgument("categoryType", "");
        putArgument("categoryId", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the pull-to-refresh indicator so it is not left spinning when the screen returns.
        refreshLayout.setRefreshing(false);
        if (bannerLayout != null) {
            // Slides stop while the screen is paused, and onResume restarts them with a 3000 ms
            // interval.
            bannerLayout.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerLayout != null) {
            bannerLayout.startAutoPlay(3000L);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoadMore() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Cancels a request still in flight so its late response cannot overwrite the page this
        // call is about to load.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Asks for the page after the adapter's current one: with page 2 loaded and a page size of
        // 20 this requests page 3 with 20 items, filtered by selectedTag and categoryId.
        loadDisposable = CouponApi.categoryGoodsList(activity, "coupon", selectedTag, categoryId, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Goods> result) throws Throwable {
                        onPageLoaded(result, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // A failure is turned into a result with code -1 and the error message, so
                        // success and failure take the same path through onPageLoaded.
                        onPageLoaded(new EasyListResult<Goods>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
                    }
                });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Refresh always asks for page 1, replacing whatever pages were loaded before.
        loadDisposable = CouponApi.categoryGoodsList(activity, "coupon", selectedTag, categoryId, adapter.getPageSize(), 1)
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Goods> result) throws Throwable {
                        onPageLoaded(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        onPageLoaded(new EasyListResult<Goods>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // categoryId must be set here, before any request, because onRefresh and onLoadMore send
        // it.
        categoryId = BundleUtils.getString(getArguments(), "categoryId", "");
        bannerLayout = new EasyBannerLayout(activity);
        bannerLayout.setAspectRatio(5, 2);
        bannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        // Inflated with recyclerView as the parent for layout params but not attached;
        // setCategories adds it as a list header only when categories arrive.
        headerView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, recyclerView, false);
        categoryAdapter = new CategoryAdapter(activity, themeColor);
        categoryRecyclerView = (RecyclerView) ViewBinder.findView(headerView, R.id.goods_list_category_recyclerview);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        // The grid sits inside a header of the outer list, so its own nested scrolling is turned
        // off and scroll gestures go to the outer list.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);
        if (TextUtils.equals(BundleUtils.getString(getArguments(), "categoryType", ""), "1")) {
            categoryRecyclerView.setAdapter(categoryAdapter);
        }
    }

    @Override
    public void onPageLoaded(EasyListResult<Goods> result, int page) {
        // Header data travels in result.extra; a result whose extra is not a JsonObject leaves
        // both headers as they are.
        if (result != null && result.extra instanceof JsonObject) {
            setTopBanners((JsonObject) result.extra);
            setCategories((JsonObject) result.extra);
        }
        // Headers are updated first, then the base class applies the goods items and paging state.
        super.onPageLoaded(result, page);
    }

    public void setCategories(JsonObject data) {
        if (GsonUtils.has(data, "categoryList")) {
            try {
                List<Category> categories = GsonUtils.fromJsonElementList(data.get("categoryList"), Category.class);
                if (categories != null && categories.size() > 0) {
                    // An empty grid adapter means the header is not yet in the list, so it is
                    // added only for the first non-empty category list; later responses with
                    // categories just replace the items. The check has to come before
                    // setLimitedItems, which makes the adapter non-empty.
                    if (categoryAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(headerView);
                    }
                    // The grid is handed the parsed categories together with the number 10.
                    categoryAdapter.setLimitedItems(categories, 10);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any exception while parsing or applying the banners is swallowed, leaving the banner header
     * unchanged.
     */
    public void setTopBanners(JsonObject data) {
        if (GsonUtils.has(data, "topBannerList")) {
            try {
                List<Special> topBanners = GsonUtils.fromJsonElementList(data.get("topBannerList"), Special.class);
                if (topBanners != null && topBanners.size() > 0) {
                    // Same add-once rule as the category header, keyed on the banner adapter still
                    // being empty.
                    if (bannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                        adapter.addHeaderView(bannerLayout);
                    }
                    bannerLayout.setItems(topBanners);
                    // Playback is restarted after the slides are replaced, at 3000 ms per slide.
                    bannerLayout.startAutoPlay(3000L);
                }
            } catch (Exception e) {
            }
        }
    }
}
