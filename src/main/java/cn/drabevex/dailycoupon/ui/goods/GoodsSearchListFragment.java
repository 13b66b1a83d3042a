/*
 * Shows a paged list of goods from a keyword search, narrowed by two toggle chips and by sort tabs
 * that the server sends. onViewCreated reads the search text and title-bar options from the
 * fragment arguments, builds the filter chips and attaches searchAdapter. loadData fetches the
 * next page and onRefresh fetches page 1; both first cancel any request still held in the shared
 * loadDisposable. Each response or error goes to onPageLoaded, which copies paging and display
 * hints from the response's extra JSON into the adapter, builds the sort tabs the first time, and
 * hands the list to the adapter to render.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.data.list.EasyListResult;
import cn.drabevex.easyandroid.helper.BundleHelper;
import cn.drabevex.easyandroid.helper.activity.ActivityHelper;
import cn.drabevex.easyandroid.helper.json.JsonHelper;
import cn.drabevex.easyandroid.helper.text.TextHelper;
import cn.drabevex.easyandroid.util.res.DimenHelper;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import java.util.List;

public class GoodsSearchListFragment extends GoodsListFragment {
    /**
     * While this chip is selected, searches send "1" instead of "0" as their first filter
     * parameter.
     */
    protected TextView tmallFilterView;
    /**
     * While this chip is selected, searches send "coupon" instead of "all".
     */
    protected TextView couponFilterView;

    /**
     * Holds the current page, sort type and saved position that every search request is built
     * from.
     */
    protected GoodsSearchListAdapter searchAdapter;
    protected String searchInfo;
    protected String searchTitle;

    /**
     * searchLayoutMode defaults to "2", so unless a caller overrides it, onViewCreated installs a
     * back action and a search layout in that mode.
     */
    public GoodsSearchListFragment() {
        super();
        putArgument("searchLayoutMode", "2");
        putArgument("searchInfo", "");
    }

    @Override
    @SuppressLint("CheckResult")
    public void loadData() {
        // Returns early when the host activity is invalid, so no request is started for a screen
        // that is going away.
        if (ActivityHelper.isInvalid(context)) {
            return;
        }
        // Cancelling the earlier request keeps a slower, older response from arriving after a
        // newer one and being rendered into the wrong page.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Asks for the page after the adapter's current one, so after page 2 has loaded this
        // requests page 3. The last argument is the saved position that onPageLoaded took from the
        // previous response's "totalPage".
        loadDisposable = GoodsApi.search(context
                , tmallFilterView.isSelected()?"1":"0"
                , couponFilterView.isSelected()?"coupon":"all"
                , selectedTag
                , searchInfo
                , searchAdapter.getSortType()
                , searchAdapter.getCurrentPage() + 1
                , searchAdapter.getSavedPosition())
                .observeToEasyList(Goods.class)
                .subscribe(new Consumer<EasyListResult<Goods>>() {
                    @Override
                    public void accept(@NonNull EasyListResult<Goods> dataFlow) throws Throwable {
                        // The page number is read from the adapter again when the response
                        // arrives, not captured when the request was sent.
                        onPageLoaded(dataFlow, searchAdapter.getCurrentPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        // An error becomes a result with code -1, the exception message and a null
                        // list, so failures take the same rendering path as data and can show the
                        // retry view.
                        onPageLoaded(new EasyListResult<Goods>(-1, e.getMessage(), null, null), searchAdapter.getCurrentPage() + 1);
                    }
                });
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        if (ActivityHelper.isInvalid(context)) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // A refresh keeps the current filters, tag and sort type but always asks for page 1 with
        // position 1, which drops any saved position.
        loadDisposable = GoodsApi.search(context
                , tmallFilterView.isSelected()?"1":"0"
                , couponFilterView.isSelected()?"coupon":"all"
                , selectedTag
                , searchInfo
                , searchAdapter.getSortType()
                , 1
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
    public void onResume() {
        super.onResume();
        // searchAdapter exists only after onViewCreated, so the redraw on resume is skipped before
        // then.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // searchInfo is read once here and is then used by every later request and by the search
        // action below.
        searchInfo = BundleHelper.getString(getArguments(), "searchInfo", "");

        titleBar.setTitle(TextUtils.isEmpty(BundleHelper.getString(getArguments(), "title", ""))?"":BundleHelper.getString(getArguments(), "title", ""));
        // The title bar is shown only when "showTitleBar" is exactly "1"; any other value, or a
        // missing one, hides it.
        titleBar.setVisible(TextUtils.equals(BundleHelper.getString(getArguments(), "showTitleBar", ""), "1"));

        // Because the constructor defaults searchLayoutMode to "2", the back action is added by
        // default even when "showBackAction" is not "1".
        if (TextUtils.equals(BundleHelper.getString(getArguments(), "showBackAction", ""), "1")
                || TextUtils.equals(BundleHelper.getString(getArguments(), "searchLayoutMode", ""), "2")) {
            titleBar.setLeftAction(new TitleBar.BackAction(context));
        }

        // Tapping the search layout opens GoodsSearchActivity with the current search text and
        // finishes the activity that hosts this fragment.
        final EditText etSearch = titleBar.setSearchLayout(BundleHelper.getString(getArguments(), "searchLayoutMode", ""), new TitleBar.SearchAction() {
            @Override
            public void performAction(View v) {
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), EasyTypeAction.resolveClassName(context, "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity"));
                context.startActivity(intent.putExtra("searchInfo", searchInfo));
                context.finish();
            }
        });
        etSearch.setHint(R.string.goods_search_title_text);
        // Pre-fills the search box with the text this list was opened with.
        ViewBinder.setText(etSearch, -1, TextUtils.isEmpty(searchInfo)?"":searchInfo);

        // The chips are inflated straight into sortLayout, so they sit with the sort bar and share
        // its visibility.
        View filterLayout = LayoutInflater.from(context).inflate(R.layout.goods_list_filter_layout, (ViewGroup) sortLayout, true);
        couponFilterView = ViewBinder.findView(filterLayout, R.id.goods_list_filter_coupon);
        tmallFilterView = ViewBinder.findView(filterLayout, R.id.goods_list_filter_tmall);
        // The colour is picked from the state before the toggle: an unselected chip turns white as
        // it becomes selected, and a selected one goes back to easy_item_text. The spinner is then
        // shown and page 1 is fetched again with the new filter.
        couponFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(context, v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        tmallFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setTextColor(ContextCompat.getColor(context, v.isSelected() ? R.color.easy_item_text : R.color.white));
                v.setSelected(!v.isSelected());
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

        LayoutInflater.from(context).inflate(R.layout.goods_list_filter_layout, (ViewGroup) floatSortLayout, true);

        // The adapter is created only here, so loadData, onRefresh and onPageLoaded all need
        // onViewCreated to have run first.
        searchAdapter = new GoodsSearchListAdapter(context);
        recyclerView.setAdapter(searchAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreListener(recyclerView, this);
        // Moves the pull-to-refresh spinner down to between 80 and 100 dp.
        refreshLayout.setProgressViewOffset(false, DimenHelper.dpToPx(context, 80F), DimenHelper.dpToPx(context, 100F));
    }

    @Override
    public void onPageLoaded(EasyListResult<Goods> dataFlow, int currentPage) {
        // A response can arrive after the fragment has been detached; it is then dropped rather
        // than drawn into views that are gone.
        if (!isAdded()) {
            return;
        }
        // On page 1 the target item is cleared so that a marker from an earlier search does not
        // carry over; it is set again only if this response sends a non-empty "mamaBeginItemId".
        if (currentPage == 1) {
            searchAdapter.setTargetItemId("");
        }
        if (dataFlow != null && dataFlow.extra instanceof JsonObject) {
            if (JsonHelper.has(((JsonObject) dataFlow.extra), "totalPage")) {
                // The response's "totalPage" is stored as the adapter's saved position and sent
                // back as the last argument of the next loadData request.
                searchAdapter.setSavedPosition(JsonHelper.getInt(((JsonObject) dataFlow.extra), "totalPage", -1));
            }
            if (!TextUtils.isEmpty(JsonHelper.getString(((JsonObject) dataFlow.extra), "mamaBeginItemId", ""))) {
                searchAdapter.setTargetItemId(JsonHelper.getString(((JsonObject) dataFlow.extra), "mamaBeginItemId", ""));
            }
            // Called for every response that has extra JSON, but bindSortTabs builds the tabs only
            // once.
            bindSortTabs((JsonObject) dataFlow.extra);
        }
        if (dataFlow != null && dataFlow.extra instanceof JsonObject) {
            if (JsonHelper.has(((JsonObject) dataFlow.extra), "openClickUrl")) {
                // "openClickUrl" and "rankingNum" are applied only when present; otherwise the
                // adapter keeps its earlier values.
                searchAdapter.setClickMode(JsonHelper.getInt(((JsonObject) dataFlow.extra), "openClickUrl", -1));
            }
            if (JsonHelper.has(((JsonObject) dataFlow.extra), "rankingNum")) {
                searchAdapter.setRankingCount(JsonHelper.getInt(((JsonObject) dataFlow.extra), "rankingNum", -1));
            }
        }
        // showResult draws either the list or the error for this page; the retry view calls
        // reload.
        searchAdapter.showResult(context, loadingLayout, refreshLayout, recyclerView,
                dataFlow.code, dataFlow.message, dataFlow.list, currentPage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
    }

    @Override
    public void bindSortTabs(JsonObject data) {
        // A sortLayoutMode of "0" turns off server sort tabs for this list.
        if (TextUtils.equals(sortLayoutMode, "0")) {
            return;
        }
        if (JsonHelper.hasArray(data, "sortTabList")) {
            try {
                List<GoodsSortTab> sortTabList = JsonHelper.toList(data.get("sortTabList"), GoodsSortTab.class);
                if (sortTabList != null && sortTabList.size() > 0) {
                    // Tabs, the header and the scroll listener are installed only while sortTabs
                    // is still empty, so later pages never rebuild them or add a second listener.
                    if (sortTabs.size() <= 0) {
                        sortTabs = sortTabList;
                        // floatSortLayout becomes an adapter header, which makes it the in-list
                        // sort header that the scroll listener measures against.
                        searchAdapter.addHeaderView(floatSortLayout);
                        floatSortLayout.setVisibility(View.VISIBLE);
                        // Show the pinned sort bar only once the header sort bar has scrolled away
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                                    int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                                    if (firstVisiblePosition != GoodsSearchListFragment.this.firstVisiblePosition) {
                                        GoodsSearchListFragment.this.firstVisiblePosition = firstVisiblePosition;
                                        // The in-list sort header is the last header, at position
                                        // headerCount - 1. The sort bar is hidden while the first
                                        // visible item sits before it and shown from there on; the
                                        // check runs only when the first visible position changes.
                                        if (firstVisiblePosition < searchAdapter.getHeaderCount() - 1
                                                && sortLayout.getVisibility() == View.VISIBLE) {
                                            sortLayout.setVisibility(View.GONE);
                                        }
                                        if (GoodsSearchListFragment.this.firstVisiblePosition >= searchAdapter.getHeaderCount() - 1
                                                && sortLayout.getVisibility() != View.VISIBLE) {
                                            sortLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                        // Both tab layouts are cleared and filled with the same tabs in the same
                        // order, so a given index names the same tab in each. A missing text or
                        // tag becomes an empty string, and text is passed through
                        // TextHelper.convert.
                        sortTabLayout.removeAllTabs();
                        floatSortTabLayout.removeAllTabs();
                        for (GoodsSortTab sortTab : sortTabList) {
                            String text = TextUtils.isEmpty(sortTab.getText())?"":TextHelper.convert(context, sortTab.getText());
                            String tag = TextUtils.isEmpty(sortTab.getTag())?"":sortTab.getTag();
                            sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(text));
                            floatSortTabLayout.addTab(floatSortTabLayout.newTab().setTag(tag).setText(text));
                        }
                        // Selecting the tab at selectedTabIndex applies the stored choice to the
                        // newly built tabs.
                        onTabSelected(sortTabLayout.getTabAt(selectedTabIndex));
                    }
                }
            } catch (Exception ex) {}
        }
    }
}
