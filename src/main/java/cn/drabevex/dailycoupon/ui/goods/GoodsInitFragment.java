/*
 * Extends the goods list with a stack of header sections: a top banner, a button grid, a holiday
 * grid, a headline banner, a small banner, labels, categories and a titled marker. All of them are
 * built from the same init-goods reply that supplies the goods. onViewCreated creates every header
 * view and adapter. handleGoodsResponse then parses each refresh or load-more reply, passes the
 * header data to the load methods, and passes the goods to the base adapter's handleResult. Each
 * header is added to the list adapter when its section first gets data; later replies only replace
 * its items. The three banners start and stop auto-play from onResume, onPause and the list's
 * scroll position, and refresh and load-more share loadDisposable.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.Category;
import cn.drabevex.dailycoupon.ui.category.CategoryAdapter;
import cn.drabevex.dailycoupon.ui.category.CategoryHomeFragment;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerToutiaoAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialButtonAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialHolidayAdapter;
import cn.drabevex.dailycoupon.ui.special.SpecialLabelAdapter;
import cn.drabevex.easyandroid.bind.BindUtils;
import cn.drabevex.easyandroid.tools.ArgsUtils;
import cn.drabevex.easyandroid.tools.BundleUtils;
import cn.drabevex.easyandroid.tools.LogUtils;
import cn.drabevex.easyandroid.tools.app.ActivityUtils;
import cn.drabevex.easyandroid.tools.json.GsonUtils;
import cn.drabevex.easyandroid.util.res.DensityUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表，头部带轮播、按钮、节日专题、头条、标签和分类
 */
public class GoodsInitFragment extends GoodsListFragment {
    protected View buttonView;
    protected RecyclerView buttonRecyclerView;
    protected SpecialButtonAdapter buttonAdapter;

    protected View labelView;
    protected RecyclerView labelRecyclerView;
    protected SpecialLabelAdapter labelAdapter;

    protected View categoryView;
    protected RecyclerView categoryRecyclerView;
    protected CategoryAdapter categoryAdapter;

    protected View holidayView;
    protected RecyclerView holidayRecyclerView;
    protected SpecialHolidayAdapter holidayAdapter;
    protected View markTitleView;
    protected TextView markTitleText;

    protected EasyBannerLayout topBannerLayout;
    protected EasyBannerLayout toutiaoBannerLayout;
    protected EasyBannerLayout smallBannerLayout;

    public GoodsInitFragment() {
        super();
        // Makes "1" the default goodsGridMode argument for this fragment.
        putDefaultArg("goodsGridMode", "1");

    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isFinished(activity)) return;
        // A new refresh disposes any refresh or load-more request still in flight, so only the
        // latest reply reaches handleGoodsResponse.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Refresh always asks for page 1. A failure is handled as a null result for the same page.
        loadDisposable = GoodsApi.requestInitGoods(activity, adapter.getRequestParams(), 1)
                .observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject data) throws Throwable {
                        handleGoodsResponse(data, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        handleGoodsResponse(null, 1);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        if (ActivityUtils.isFinished(activity)) return;
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Load-more asks for the page after the adapter's current one. The same page number is
        // read again from the adapter when the reply or error arrives and is passed to
        // handleGoodsResponse.
        loadDisposable = GoodsApi.requestInitGoods(activity, adapter.getRequestParams(), adapter.getPage() + 1)
                .observeToJson()
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject data) throws Throwable {
                        handleGoodsResponse(data, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        handleGoodsResponse(null, adapter.getPage() + 1);
                    }
                });
    }

    public void handleGoodsResponse(@Nullable JsonObject result, int page) {
        // Replies that arrive after the fragment is detached, or while the activity is finishing,
        // are dropped.
        if (!isAdded() || ActivityUtils.isFinished(activity)) return;
        String msg = GsonUtils.getString(result, "message", "");
        // The error callbacks pass null here. -1 is the fallback code when none can be read, and
        // only code 0 counts as success below.
        int code = GsonUtils.getInt(result, "code", -1);
        JsonObject extra;
        // The goods list stays empty unless a successful reply matches one of the two shapes
        // handled below.
        List<Goods> goodsModels = new ArrayList<Goods>();
        // Header sections are touched only on success. They are reloaded from every successful
        // page, load-more included, which is why each loader checks whether its header has already
        // been added.
        if (code == 0 && GsonUtils.has(result, "data")) {
            extra = new JsonObject();
            // In the first shape, the goods are the top-level data array and the header lists sit
            // in a separate extra object.
            if (GsonUtils.isJsonObject(result, "extra")) {
                extra = GsonUtils.getJsonObject(result, "extra");
                goodsModels = GsonUtils.toList(result.get("data"), Goods.class);
            } else if (GsonUtils.isJsonObject(result, "data") && GsonUtils.isJsonArray(GsonUtils.getJsonObject(result, "data"), "goodsList")) {
                // In the second shape, data is an object holding the goodsList array, and that
                // object itself serves as extra for the header loaders.
                extra = GsonUtils.getJsonObject(result, "data");
                goodsModels = GsonUtils.toList(extra.get("goodsList"), Goods.class);
            }

            // If neither shape matched, extra is an empty object, so each loader finds no list and
            // changes nothing. Headers are added in this call order, and updateMarkTitle runs
            // last, after every section already added.
            loadTopBanners(extra);
            loadButtons(extra);
            loadHolidays(extra);
            loadToutiao(extra);
            loadSmallBanners(extra);
            loadLabels(extra);
            loadCategories(extra);
            updateMarkTitle();
        }
        // openClickUrl and rankingNum are read only from a top-level extra object. They are
        // applied whatever the code is, with -1 as the fallback.
        if (GsonUtils.isJsonObject(result, "extra")) {
            extra = GsonUtils.getJsonObject(result, "extra");
            if (GsonUtils.has(extra, "openClickUrl")) {
                adapter.setOpenClickUrl(GsonUtils.getInt(extra, "openClickUrl", -1));
            }
            if(GsonUtils.has(extra, "rankingNum")) {
                adapter.setRankingNum(GsonUtils.getInt(extra, "rankingNum", -1));
            }
        }

        // The retry listener on the error view restarts loading through initLoad.
        adapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, code, msg, goodsModels, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLoad();
            }
        });
    }

    public void loadHolidays(JsonObject extra) {
        // If holidayList is missing or is not an array, the section is left unchanged. Any error
        // inside the try is caught and ignored, which also leaves the section as it was.
        if (GsonUtils.isJsonArray(extra, "holidayList")) {
            try {
                List<Special> specialList = GsonUtils.toList(extra.get("holidayList"), Special.class);
                if (specialList != null && specialList.size() > 0) {
                    // An empty holiday adapter means the header has not been added yet, so the
                    // header is added once, before its first items are set.
                    if (holidayAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(holidayView);
                    }
                    holidayAdapter.setItems(specialList);
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadButtons(JsonObject extra) {
        if (GsonUtils.isJsonArray(extra, "buttonList")) {
            try {
                List<Special> specialList = GsonUtils.toList(extra.get("buttonList"), Special.class);
                if (specialList != null && specialList.size() > 0) {
                    if (buttonAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(buttonView);
                    }
                    // The limit of 10 equals two full rows of the five-column button grid set up
                    // in onViewCreated.
                    buttonAdapter.setLimitedItems(specialList, 10);
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadToutiao(JsonObject extra) {
        if (GsonUtils.isJsonArray(extra, "toutiaoList")) {
            try {
                List<Special> specialList = GsonUtils.toList(extra.get("toutiaoList"), Special.class);
                if (specialList != null && specialList.size() > 0) {
                    if (toutiaoBannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                        adapter.addHeaderView(toutiaoBannerLayout);
                    }
                    toutiaoBannerLayout.setItems(specialList);
                    // After the items are set, the banner view is scrolled one position past the
                    // indicator's selected item. Auto-play then restarts at 2000 ms.
                    toutiaoBannerLayout.getEasyBannerView().smoothScrollToPosition(toutiaoBannerLayout.getEasyBannerIndicatorAdapter().getSelectedPosition() + 1);
                    toutiaoBannerLayout.startAutoPlay(2000);
                }

            } catch (Exception e) {
            }
        }
    }

    public void loadSmallBanners(JsonObject extra) {
        if (GsonUtils.isJsonArray(extra, "smallBannerList")) {
            try {
                List<Special> specialList = GsonUtils.toList(extra.get("smallBannerList"), Special.class);
                if (specialList != null && specialList.size() > 0) {
                    if (smallBannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                        // A divider strip is placed before the small banner only when no button
                        // header exists. If dividerColor is a string Color.parseColor cannot read,
                        // the exception lands in the catch below, and neither the divider nor the
                        // banner is added.
                        if (buttonAdapter.getItems().size() <= 0) {
                            View divider = LayoutInflater.from(activity).inflate(R.layout.common_list_divider_strip, recyclerView, false);
                            divider.setBackgroundColor(Color.parseColor(dividerColor));
                            adapter.addHeaderView(divider);
                        }
                        adapter.addHeaderView(smallBannerLayout);
                    }
                    smallBannerLayout.setItems(specialList);
                    smallBannerLayout.startAutoPlay(3000);
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadLabels(JsonObject extra) {
        if (GsonUtils.isJsonArray(extra, "lableList")) {
            try {
                List<Special> specialList = GsonUtils.toList(extra.get("lableList"), Special.class);
                // At least two labels are needed. The count is rounded down to an even number to
                // fill the two-column grid: 5 labels show 4, and 2 show 2.
                if (specialList != null && specialList.size() >= 2) {
                    if (labelAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(labelView);
                    }
                    int showLabelCount = specialList.size() / 2 * 2;
                    labelAdapter.setLimitedItems(specialList, showLabelCount);
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadCategories(JsonObject extra) {
        if (GsonUtils.isJsonArray(extra, "categoryList")) {
            try {
                List<Category> categoryList = GsonUtils.toList(extra.get("categoryList"), Category.class);
                // Inside a CategoryHomeFragment, the list, even an empty one, is handed to the
                // parent as JSON, and no header is added here.
                if (categoryList != null && getParentFragment() instanceof CategoryHomeFragment) {
                    ((CategoryHomeFragment) getParentFragment()).loadCategories(GsonUtils.toJson(categoryList));
                } else if (categoryList != null && categoryList.size() > 0 && buttonAdapter.getItems().size() <= 0) {
                    // Otherwise categories appear only when the button adapter is empty.
                    // loadButtons runs first in handleGoodsResponse, so a reply that has buttons
                    // keeps this header out.
                    if (categoryAdapter.getItems().size() <= 0) {
                        adapter.addHeaderView(categoryView);
                    }
                    // Ten items make two full rows of the five-column category grid.
                    categoryAdapter.setLimitedItems(categoryList, 10);
                }
            } catch (Exception e) {
            }
        }
    }

    public void loadTopBanners(JsonObject extra) {
        if (GsonUtils.isJsonArray(extra, "topBannerList")) {
            try {
                List<Special> specialList = GsonUtils.toList(extra.get("topBannerList"), Special.class);
                if (specialList != null && specialList.size() > 0) {
                    if (topBannerLayout.getEasyBannerAdapter().getItems().size() <= 0) {
                        adapter.addHeaderView(topBannerLayout);
                    }
                    topBannerLayout.setItems(specialList);
                    topBannerLayout.startAutoPlay(3000);
                }
            } catch (Exception e) {
                // Unlike the other loaders, this one logs its failure.
                LogUtils.error(e, e.getMessage());
            }
        }
    }

    public void updateMarkTitle() {
        // Empty text means the marker header has not been added yet. Once the title string is set,
        // later calls skip this block, so the marker is added only once.
        if (TextUtils.isEmpty(markTitleText.getText())) {
            adapter.addHeaderView(markTitleView);
            BindUtils.setText(markTitleText, -1, R.string.goods_list_mark_title_title);
            markTitleText.setTextColor(ContextCompat.getColor(activity, R.color.easy_action_color));
            markTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_text_size_small));
            BindUtils.setBackgroundColor(markTitleView, R.id.goods_list_mark_title_mark_left, ContextCompat.getColor(activity, R.color.easy_action_color));
            BindUtils.setBackgroundColor(markTitleView, R.id.goods_list_mark_title_mark_right, ContextCompat.getColor(activity, R.color.easy_action_color));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every header view and adapter is created here. The loaders called from
        // handleGoodsResponse use them directly.
        topBannerLayout = new EasyBannerLayout(activity);
        topBannerLayout.setRatio(5, 2);
        topBannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        buttonView = LayoutInflater.from(activity).inflate(R.layout.goods_list_button_layout, recyclerView, false);
        buttonAdapter = new SpecialButtonAdapter(activity);
        buttonRecyclerView = BindUtils.findView(buttonView, R.id.goods_list_button_recyclerview);
        buttonRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        buttonRecyclerView.setNestedScrollingEnabled(false);
        buttonRecyclerView.setAdapter(buttonAdapter);

        holidayView = LayoutInflater.from(activity).inflate(R.layout.goods_list_holiday_layout, recyclerView, false);
        holidayAdapter = new SpecialHolidayAdapter(activity);
        holidayRecyclerView = BindUtils.findView(holidayView, R.id.goods_list_holiday_recyclerview);
        // Holiday items lie on a six-span grid, so a row holds one item (6), two (3 each) or three
        // (2 each).
        GridLayoutManager holidayLayoutManager = new GridLayoutManager(activity, 6);
        // 每项可在 args 中用 spanSize 指定宽度，否则按位置和总数排布，末行补满
        holidayLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A spanSize value in the item's args overrides the default pattern below.
                SimpleArrayMap<String, String> itemArgs = ArgsUtils.parse(holidayAdapter.getItem(position).getArgs());
                if (itemArgs != null && itemArgs.containsKey("spanSize")) {
                    return Integer.parseInt(itemArgs.get("spanSize"));
                }
                // By default, position 0 takes the full width, positions 1 to 4 make two rows of
                // halves, and rows of thirds start from position 5; the last item widens to fill
                // its row. With 7 items the rows are 6 | 3 3 | 3 3 | 3 3. With 8 items, positions
                // 5 to 7 get 2 each.
                final int count = holidayAdapter.getItems().size();
                if (position == 0) {
                    return 6;
                } else if (position == 1 || position == 3) {
                    // With 2 items, position 1 is the last one and takes the whole row. With 4
                    // items, position 3 does.
                    if (count == position + 1) {
                        return 6;
                    }
                    return 3;
                } else if (position == 2 || position == 4) {
                    return 3;
                } else {
                    // (position - 5) % 3 gives the item's place within a row of thirds: 0 starts
                    // the row, 1 is the middle and 2 is the end.
                    switch ((position - 5) % 3) {
                        case 0: {
                            if (count == position + 1) {
                                return 6;
                            }
                            // When exactly two items remain from here, both become halves, because
                            // case 1 then returns 3 for the last item.
                            if (count == (1 + position + 1)) {
                                return 3;
                            }
                            return 2;
                        }
                        case 1: {
                            if (count == position + 1) {
                                return 3;
                            }
                            return 2;
                        }
                        default: {
                            return 2;
                        }
                    }
                }
            }
        });
        holidayRecyclerView.setLayoutManager(holidayLayoutManager);
        holidayRecyclerView.setNestedScrollingEnabled(false);
        holidayRecyclerView.setAdapter(holidayAdapter);

        toutiaoBannerLayout = new EasyBannerLayout(activity);
        toutiaoBannerLayout.setBackgroundResource(R.drawable.easy_item_underline_normal_background);
        // The ratio is the screen width in pixels to 40 dp converted to pixels.
        toutiaoBannerLayout.setRatio(getResources().getDisplayMetrics().widthPixels, DensityUtils.dp2px(activity, 40));
        toutiaoBannerLayout.setEasyBannerAdapter(new SpecialBannerToutiaoAdapter(activity));
        // An absent or empty toutiaoTitle argument falls back to the built-in headline title.
        String toutiaoTitle = TextUtils.isEmpty(BundleUtils.getArgumentString(getArguments(), "toutiaoTitle", "")) ? "省钱头条" : BundleUtils.getArgumentString(getArguments(), "toutiaoTitle", "");
        toutiaoBannerLayout.setTitle(toutiaoTitle, 0.1f);

        smallBannerLayout = new EasyBannerLayout(activity);
        smallBannerLayout.setBackgroundResource(R.drawable.easy_item_underline_normal_background);
        smallBannerLayout.setRatio(9, 2);
        smallBannerLayout.setEasyBannerAdapter(new SpecialBannerAdapter(activity));

        labelView = LayoutInflater.from(activity).inflate(R.layout.goods_list_label_layout, recyclerView, false);
        labelAdapter = new SpecialLabelAdapter(activity);
        labelRecyclerView = BindUtils.findView(labelView, R.id.goods_list_label_recyclerview);
        labelRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        labelRecyclerView.setNestedScrollingEnabled(false);
        labelRecyclerView.setAdapter(labelAdapter);

        categoryView = LayoutInflater.from(activity).inflate(R.layout.goods_list_category_layout, recyclerView, false);
        categoryAdapter = new CategoryAdapter(activity, themeColor);
        categoryRecyclerView = BindUtils.findView(categoryView, R.id.goods_list_category_recyclerview);
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryRecyclerView.setAdapter(categoryAdapter);

        markTitleView = LayoutInflater.from(activity).inflate(R.layout.goods_list_mark_title_layout, recyclerView, false);
        markTitleText = BindUtils.findView(markTitleView, R.id.goods_list_mark_title_title);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so this check passes in both list
                // and grid mode.
                if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }

                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // firstVisiblePosition is a base-class field. Acting only when the first visible
                // item changes avoids restarting or stopping auto-play on every scroll event.
                if (firstVisiblePosition != firstVisibleItemPosition) {
                    firstVisiblePosition = firstVisibleItemPosition;
                    // Auto-play runs while position 0 is the first visible item. All three banners
                    // stop once it scrolls off.
                    if (firstVisibleItemPosition == 0) {
                        if (smallBannerLayout != null) {
                            smallBannerLayout.startAutoPlay(3000);
                        }
                        if (topBannerLayout != null) {
                            topBannerLayout.startAutoPlay(3000);
                        }
                        if (toutiaoBannerLayout != null) {
                            toutiaoBannerLayout.startAutoPlay(2000);
                        }
                    } else {
                        if (smallBannerLayout != null) {
                            smallBannerLayout.stopAutoPlay();
                        }
                        if (topBannerLayout != null) {
                            topBannerLayout.stopAutoPlay();
                        }
                        if (toutiaoBannerLayout != null) {
                            toutiaoBannerLayout.stopAutoPlay();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing clears any refresh spinner and stops all banner auto-play. onResume restarts
        // auto-play with the same 3000 ms and 2000 ms intervals the loaders use.
        refreshLayout.setRefreshing(false);
        if (smallBannerLayout != null) {
            smallBannerLayout.stopAutoPlay();
        }
        if (topBannerLayout != null) {
            topBannerLayout.stopAutoPlay();
        }
        if (toutiaoBannerLayout != null) {
            toutiaoBannerLayout.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (smallBannerLayout != null) {
            smallBannerLayout.startAutoPlay(3000);
        }
        if (topBannerLayout != null) {
            topBannerLayout.startAutoPlay(3000);
        }
        if (toutiaoBannerLayout != null) {
            toutiaoBannerLayout.startAutoPlay(2000);
        }
    }
}
