/*
 * Shows a paged list of coupon goods with pull-to-refresh, load-more and optional sort tabs.
 * onRefresh and onLoadMore ask GoodsApi for a page and send the result, or the error wrapped as a
 * result, to onPageLoaded. onPageLoaded reads the extra JSON to build the sort tabs and set the
 * adapter's click and ranking options, then passes the list to the adapter. The same sort tabs
 * appear twice: as a header inside the list and as a fixed bar that is shown once that header
 * scrolls away. Picking a tab in either bar stores its tag and reloads from page 1 with that tag.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFinder;
import cn.drabevex.easyandroid.data.result.ListResult;
import cn.drabevex.easyandroid.util.ArgumentUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.activity.ActivityUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GoodsListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, TabLayout.OnTabSelectedListener {
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected TitleBar titleBar;
    protected GoodsListAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Holds the one request in flight; both loaders dispose it before starting another, so an
     * older response cannot land after a newer one.
     */
    protected Disposable loadDisposable;

    /**
     * Fixed sort bar from the fragment layout; it is only made visible by the scroll listener set
     * up in bindSortTabs.
     */
    protected View sortLayout;
    protected TabLayout sortTabLayout;

    /**
     * Inflated separately and added to the adapter as a list header, so it scrolls with the goods.
     */
    protected View floatSortLayout;
    protected TabLayout floatSortTabLayout;

    protected List<GoodsSortTab> sortTabs;
    /**
     * Sort tag sent with every request; it stays empty, and tab 0 is taken as selected, until the
     * user picks another tab.
     */
    protected String selectedTag = "";
    protected int selectedTabIndex = 0;
    protected String sortLayoutMode;

    /**
     * Starts at -1 so the first scroll callback always counts as a change.
     */
    protected int firstVisiblePosition = -1;

    /**
     * Default arguments; each flag is a string that is later compared to "1", "2" or "0".
     */
    public GoodsListFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("searchLayoutMode", "");
        putArgument("sortLayoutMode", "1");
        putArgument("goodsGridMode", "0");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once here; "0" turns off sort tabs in bindSortTabs.
        sortLayoutMode = ArgumentUtils.getArgument(getArguments(), "sortLayoutMode", "");
        loadingLayout = (LoadingLayout) ViewFinder.findView(view, R.id.loading_layout);
        refreshLayout = (RefreshLayout) ViewFinder.findView(view, R.id.refresh_layout);
        titleBar = (TitleBar) ViewFinder.findView(view, R.id.titlebar);
        recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.swipe_target);
        //titleBar
        titleBar.setTitle(TextUtils.isEmpty(ArgumentUtils.getArgument(getArguments(), "title", "")) ? "" : ArgumentUtils.getArgument(getArguments(), "title", ""));
        titleBar.setVisible(TextUtils.equals(ArgumentUtils.getArgument(getArguments(), "showTitleBar", ""), "1"));
        // A back action is added when showBackAction is "1" or the search mode is "2", even if the
        // other flag says otherwise.
        if (TextUtils.equals(ArgumentUtils.getArgument(getArguments(), "showBackAction", ""), "1") || TextUtils.equals(ArgumentUtils.getArgument(getArguments(), "searchLayoutMode", ""), "2")) {
            titleBar.addLeftAction(new TitleBar.BackAction(activity));
        }
        titleBar.setSearchLayout(ArgumentUtils.getArgument(getArguments(), "searchLayoutMode", ""), new TitleBar.SearchAction() {
            @Override
            public void performAction(View v) {
                // Opens the search screen by its class name rather than by a direct class
                // reference.
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        //recyclerView
        adapter = new GoodsListAdapter(activity, ArgumentUtils.getArgument(getArguments(), "goodsGridMode", ""));
        // GridLayoutManager extends LinearLayoutManager, so the scroll listener's instanceof check
        // in bindSortTabs holds in both the grid and the list modes.
        if (TextUtils.equals(ArgumentUtils.getArgument(getArguments(), "goodsGridMode", ""), "1")) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        // Starts hidden and is handed to adapter.bindResult with each result.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        //refreshLayout
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(true);
        // Load-more is bound to this RecyclerView's scrolling and calls onLoadMore.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);

        sortLayout = ViewFinder.findView(view, R.id.goods_list_sort_layout);
        sortTabLayout = (TabLayout) ViewFinder.findView(view, R.id.goods_list_sort_tablayout);
        sortTabLayout.addOnTabSelectedListener(this);
        sortLayout.setVisibility(View.GONE);

        // Inflated with the RecyclerView as parent only for layout params (attach is false), since
        // the adapter adds it later as a header.
        floatSortLayout = LayoutInflater.from(activity).inflate(R.layout.goods_list_sort_layout, recyclerView, false);
        floatSortTabLayout = (TabLayout) ViewFinder.findView(floatSortLayout, R.id.goods_list_sort_tablayout);
        floatSortTabLayout.addOnTabSelectedListener(this);

        // An empty list means the tabs are not built yet; bindSortTabs builds them only while it
        // is empty.
        sortTabs = new ArrayList<>();

        initContentView(R.id.goods_list_fragment_layout);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_list_fragment, container, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any refresh spinner left showing when the screen is paused mid-load.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A response or gesture can come after the activity is gone; no request is made then.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // A refresh always asks for page 1 with the current sort tag.
        loadDisposable = GoodsApi.getGoodsList(activity, "coupon", selectedTag, adapter.getPageSize(), 1).observeToEasyList(Goods.class).subscribe(new Consumer<ListResult<Goods>>() {
            @Override
            public void accept(@NonNull ListResult<Goods> listResultInfo) throws Throwable {
                onPageLoaded(listResultInfo, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Errors become a result with code -1 and a null list, so failures go through the
                // same onPageLoaded path as successes.
                onPageLoaded(new ListResult<Goods>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Asks for the page after the adapter's current one; the callbacks compute getPage() + 1
        // again when the result arrives, e.g. with page 2 shown this requests and reports page 3.
        loadDisposable = GoodsApi.getGoodsList(activity, "coupon", selectedTag, adapter.getPageSize(), adapter.getPage() + 1).observeToEasyList(Goods.class).subscribe(new Consumer<ListResult<Goods>>() {
            @Override
            public void accept(@NonNull ListResult<Goods> listResultInfo) throws Throwable {
                onPageLoaded(listResultInfo, adapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                onPageLoaded(new ListResult<Goods>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
            }
        });
    }

    @Override
    public void onRetry() {
        // With no network the request is skipped and an error with a retry click is shown, and
        // that click runs this same check again.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
    }

    public void onPageLoaded(ListResult<Goods> listResultInfo, int page) {
        // Results can arrive after the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        if (listResultInfo != null && listResultInfo.extra instanceof JsonObject) {
            bindSortTabs((JsonObject) listResultInfo.extra);
        }
        if (listResultInfo != null && listResultInfo.extra instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) listResultInfo.extra;
            // Each option is set only when its key is present, so a page without it keeps the
            // earlier value.
            if (GsonUtils.hasKey(jsonObject, "openClickUrl")) {
                adapter.setClickMode(GsonUtils.getInt(jsonObject, "openClickUrl", -1));
            }
            if (GsonUtils.hasKey(jsonObject, "rankingNum")) {
                adapter.setRankingCount(GsonUtils.getInt(jsonObject, "rankingNum", -1));
            }
        }
        // The page number goes to the adapter with the result, and the retry click calls onRetry.
        adapter.bindResult(activity, loadingLayout, refreshLayout, recyclerView, listResultInfo.code, listResultInfo.message, listResultInfo.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    public void bindSortTabs(JsonObject jsonObject) {
        if (TextUtils.equals(sortLayoutMode, "0")) {
            return;
        }
        if (GsonUtils.hasList(jsonObject, "sortTabList")) {
            try {
                List<GoodsSortTab> list = GsonUtils.toList(jsonObject.get("sortTabList"), GoodsSortTab.class);
                // Tabs are built only from the first response that has a non-empty sortTabList;
                // later pages leave them as they are.
                if (list != null && list.size() > 0 && sortTabs.size() <= 0) {
                    sortTabs = list;
                    adapter.addHeaderView(floatSortLayout);
                    floatSortLayout.setVisibility(View.VISIBLE);
                    // Pin the sort bar once the sort header inside the list scrolls out of view
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                                int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                                // Visibility is checked only when the first visible position
                                // changes, not on every scroll pixel.
                                if (firstVisiblePosition != first) {
                                    firstVisiblePosition = first;
                                    if (firstVisiblePosition < adapter.getHeaderCount() - 1) {
                                        if (sortLayout.getVisibility() == View.VISIBLE) {
                                            sortLayout.setVisibility(View.GONE);
                                        }
                                    }
                                    if (firstVisiblePosition >= adapter.getHeaderCount() - 1) {
                                        if (sortLayout.getVisibility() != View.VISIBLE) {
                                            sortLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // Both bars are cleared and filled from the same list so their tab counts
                    // match, which onTabSelected requires.
                    sortTabLayout.removeAllTabs();
                    floatSortTabLayout.removeAllTabs();
                    for (GoodsSortTab item : list) {
                        String title = TextUtils.isEmpty(item.getText()) ? "" : ResourceUtils.resolveText(activity, item.getText());
                        String tag = TextUtils.isEmpty(item.getTag()) ? "" : item.getTag();
                        // The tag is stored on the tab and read back with toString in
                        // onTabSelected.
                        sortTabLayout.addTab(sortTabLayout.newTab().setTag(tag).setText(title));
                        floatSortTabLayout.addTab(floatSortTabLayout.newTab().setTag(tag).setText(title));
                    }

                    onTabSelected(sortTabLayout.getTabAt(selectedTabIndex));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Both bars call this listener, and the count check skips calls made while the tabs are
        // still being filled.
        if (sortTabs != null && sortTabs.size() > 0 && sortTabLayout.getTabCount() == floatSortTabLayout.getTabCount()) {
            // Selecting the twin tab in the other bar calls this method again, but the index now
            // matches, so the loop stops after one refresh.
            if (selectedTabIndex != tab.getPosition()) {
                selectedTabIndex = tab.getPosition();
                selectedTag = tab.getTag().toString();
                sortTabLayout.getTabAt(selectedTabIndex).select();
                floatSortTabLayout.getTabAt(selectedTabIndex).select();
                // The refresh comes from a tab change and not a pull gesture, so the spinner is
                // turned on here.
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
