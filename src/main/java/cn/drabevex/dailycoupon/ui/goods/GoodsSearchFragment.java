/*
 * Builds a goods search screen whose title bar holds the search field and whose list header shows
 * a small banner, hot words and saved history, all filled from one page request made in onRefresh.
 * Typing runs afterTextChanged, which asks for suggestion words and, when some come back, shows
 * the suggestion list in place of the goods list, using a tag on the edit field as an in-flight
 * flag. The search button, the keyboard search key and every suggestion, history or plain hot-word
 * pick save the text through SearchHistoryStore and start GoodsListActivity with
 * GoodsSearchActivity.SEARCH_REQUEST_CODE. onActivityResult writes a returned searchInfo back into
 * the field. onViewCreated must run before loadData, onResume or any text change, because those
 * use the views it binds.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.special.Special;
import cn.drabevex.dailycoupon.ui.special.SpecialBannerAdapter;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFinder;
import cn.drabevex.easyandroid.helper.BundleUtils;
import cn.drabevex.easyandroid.helper.ClickUtils;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PreferencesUtils;
import cn.drabevex.easyandroid.helper.json.GsonUtils;
import cn.drabevex.easyandroid.helper.ui.ActivityUtils;
import cn.drabevex.easyandroid.helper.ui.ViewUtils;
import cn.drabevex.easyandroid.net.model.ListResponse;
import cn.drabevex.easyandroid.util.umeng.UmengAgent;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search landing screen: the header holds the small banner, hot words and history. Typing shows
 * server suggestions in place of the goods list. Every pick is saved to history and opens
 * GoodsListActivity with GoodsSearchActivity.SEARCH_REQUEST_CODE.
 */
@SuppressLint("InflateParams")
public class GoodsSearchFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher {
    protected TitleBar titleBar;
    protected EditText searchEdit;
    protected LoadingLayout loadingLayout;
    protected RefreshLayout refreshLayout;
    protected RecyclerView goodsRecycler;
    protected RecyclerView suggestRecycler;
    protected CommonAdapter<String> suggestAdapter;
    protected GoodsListAdapter goodsAdapter;
    protected LinearLayout bannerContainer;
    protected EasyBannerLayout smallBanner;
    protected FlowLayout hotWordsFlow;

    protected LinearLayout historyLayout;
    protected FlowLayout historyFlow;

    /**
     * Subscription for the search page request; onRefresh disposes a still-running one before
     * starting the next, so an older response cannot refill the header after a newer request has
     * begun.
     */
    protected Disposable searchDisposable;
    /**
     * Read from the arguments in onViewCreated and used as the title bar text; it defaults to "".
     */
    protected String searchInfo;

    /**
     * Defaults apply when the caller passes no value: searchLayoutMode "2" goes to
     * addSearchLayout, and goodsGridMode "0" gives a single-column list while "1" gives a
     * two-column grid.
     */
    public GoodsSearchFragment() {
        setDefaultArgument("searchLayoutMode", "2");
        setDefaultArgument("searchInfo", "");
        setDefaultArgument("goodsGridMode", "0");
    }

    /**
     * Searches with the typed text, or with the hint when the field is empty. The hint holds the
     * first hot word once data has loaded. Before that it is "", and an empty query is neither
     * saved nor sent.
     */
    public void onSearch() {
        if (searchEdit != null) {
            // An empty field falls back to the hint, so with the field blank and the hint "shoes",
            // the search runs for "shoes".
            String text = !TextUtils.isEmpty(searchEdit.getText()) ? searchEdit.getText().toString() : searchEdit.getHint().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            UmengAgent.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SEARCH_BTN");
            SearchHistoryStore.save(activity, "" + text);
            // The title is empty and the type is "class", so the action is named by
            // GoodsListActivity's class name and the query goes as the parameter
            // "searchInfo=<text>".
            EasyTypeAction.startAction(activity, "", "class", GoodsListActivity.class.getName(), "searchInfo=" + text, GoodsSearchActivity.SEARCH_REQUEST_CODE);
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInfo = BundleUtils.getString(getArguments(), "searchInfo", "");
        titleBar = ViewFinder.findView(view, R.id.titlebar);
        loadingLayout = ViewFinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewFinder.findView(view, R.id.refresh_layout);
        goodsRecycler = ViewFinder.findView(view, R.id.swipe_target);
        suggestRecycler = ViewFinder.findView(view, R.id.goods_search_suggest_recyclerview);

        titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View v) {
                onSearch();
            }
        });
        titleBar.setTitle(searchInfo);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The layout mode comes from the arguments, and the returned EditText is the field that
        // every later step reads and watches.
        searchEdit = titleBar.addSearchLayout(BundleUtils.getString(getArguments(), "searchLayoutMode", ""), null);
        // Vertical padding is zeroed and the right padding doubled, which leaves room beside the
        // text for the search action added above.
        searchEdit.setPadding(searchEdit.getPaddingLeft(), 0, searchEdit.getPaddingRight() * 2, 0);
        searchEdit.addTextChangedListener(this);
        // The hint starts empty so that showHotWords, which fills it only while it is empty, can
        // put the first hot word there.
        searchEdit.setHint("");
        searchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchEdit.setCursorVisible(true);
        // 标记联想词请求是否进行中
        searchEdit.setTag(R.string.app_name, "0");
        // Puts the cursor after any text already in the field.
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard's search key; any other action returns
                // false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });

        // 搜索结果列表
        goodsAdapter = new GoodsListAdapter(activity, BundleUtils.getString(getArguments(), "goodsGridMode", ""));
        // Inflated without a parent, hence the InflateParams suppression, and added as the
        // adapter's header so that the banner, hot words and history scroll with the list.
        View goodsSearchHeadView = LayoutInflater.from(activity).inflate(R.layout.goods_search_head_layout, null);
        ViewFinder.setOnClickListener(goodsSearchHeadView, R.id.goods_search_head_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click guard stops a double tap from running the clear twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Clears the saved history and its chips; the history section itself is hidden
                // again only when onResume next finds the store empty.
                SearchHistoryStore.clear(activity);
                historyFlow.removeAllViews();
            }
        });
        bannerContainer = ViewFinder.findView(goodsSearchHeadView, R.id.goods_search_head_small_banner_layout);
        hotWordsFlow = ViewFinder.findView(goodsSearchHeadView, R.id.goods_search_head_hotwords_flowlayout);
        historyFlow = ViewFinder.findView(goodsSearchHeadView, R.id.goods_search_head_history_flowlayout);
        historyLayout = ViewFinder.findView(goodsSearchHeadView, R.id.goods_search_head_history_layout);
        goodsAdapter.addHeaderView(goodsSearchHeadView);

        // The same goodsGridMode value given to the adapter picks the layout manager, so rows and
        // layout agree.
        if (TextUtils.equals(BundleUtils.getString(getArguments(), "goodsGridMode", ""), "1")) {
            goodsRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            goodsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        }
        goodsRecycler.setAdapter(goodsAdapter);
        // A pull-down gesture calls onRefresh, which reloads the whole search page.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(true);

        // suggest搜索提示列表
        suggestAdapter = new CommonAdapter<String>(activity, R.layout.goods_search_suggest_item) {
            @Override
            public void convert(ViewHolder h, String word, int position) {
                // A null word leaves the row without text or a click listener.
                if (word != null) {
                    h.setText(R.id.goods_search_suggest_item_name, word);
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            UmengAgent.onEvent(context, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "SUGGEST_ITEM");
                            SearchHistoryStore.save(context, "" + word);
                            EasyTypeAction.startAction(context, "", "class", GoodsListActivity.class.getName(), "searchInfo=" + word, GoodsSearchActivity.SEARCH_REQUEST_CODE);
                        }
                    });
                }
            }
        };
        suggestRecycler.setLayoutManager(new LinearLayoutManager(activity));
        suggestRecycler.setAdapter(suggestAdapter);

        ViewUtils.setupLayout(ViewFinder.findView(view, R.id.goods_search_main_layout));

        // The banner is built here but is only added to bannerContainer by showSmallBanner once
        // there are items to show; the 9:2 ratio sets its shape.
        smallBanner = new EasyBannerLayout(activity);
        smallBanner.setRatio(9, 2);
        smallBanner.setEasyBannerAdapter(new SpecialBannerAdapter(activity));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.goods_search_activity, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending refresh spinner and the banner rotation while the screen is hidden;
        // onResume restarts the rotation.
        refreshLayout.setRefreshing(false);
        if (smallBanner != null) {
            smallBanner.stopTurning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // historyLayout is null until onViewCreated has run; after that, the history section is
        // shown only if the store has at least one entry.
        if (historyLayout != null) {
            List<String> history = SearchHistoryStore.load(activity);
            // Visibility and chips are both refreshed here, so searches saved on another screen
            // appear when the user comes back.
            historyLayout.setVisibility(history != null && history.size() > 0 ? View.VISIBLE : View.GONE);
            showSearchHistory(history);
        }
        if (smallBanner != null) {
            smallBanner.startTurning(3000);
        }
    }

    @Override
    public void loadData() {
        // When offline, no request is made; the error view's retry calls loadData again, which
        // checks the network once more.
        if (NetworkUtils.isConnected(activity)) {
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
    @Override
    public void onRefresh() {
        // Skips the request once the activity is destroyed, because both callbacks touch its
        // views.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // Both callbacks first hide the loading view and stop the refresh and load-more
        // indicators, so a finished request never leaves a spinner running.
        searchDisposable = GoodsApi.loadSearchPage(activity).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject response) throws Throwable {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                // A response without a "data" object leaves the banner, hot words and history as
                // they were.
                if (GsonUtils.hasObject(response, "data")) {
                    showSmallBanner(GsonUtils.getObject(response, "data"));
                    showHotWords(GsonUtils.getObject(response, "data"));
                    // History is rebuilt here as well, so a refresh also picks up searches saved
                    // since the last onResume.
                    showSearchHistory(SearchHistoryStore.load(activity));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Throwable {
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                // The error's message is shown with a retry that goes through loadData, so the
                // network check runs again before the next request.
                loadingLayout.showError(error.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    public void showSearchHistory(List<String> history) {
        // Removing the old chips first lets onResume and onRefresh both call this without doubling
        // the entries.
        historyFlow.removeAllViews();
        if (history != null && history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                String text = history.get(i);
                View itemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ViewFinder.setText(itemView, R.id.goods_search_hotwords_item_text, text);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        UmengAgent.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HISTORY_ITEM");
                        SearchHistoryStore.save(activity, "" + text);
                        EasyTypeAction.startAction(activity, "", "class", GoodsListActivity.class.getName(), "searchInfo=" + text, GoodsSearchActivity.SEARCH_REQUEST_CODE);
                    }
                });
                historyFlow.addView(itemView);
            }
        }
    }

    /**
     * Hot words come from two sources appended in order: "hotActions", objects each carrying their
     * own action, and "hotWords", a semicolon-separated string that always opens the goods list.
     */
    public void showHotWords(JsonObject data) {
        hotWordsFlow.removeAllViews();
        if (GsonUtils.hasArray(data, "hotActions")) {
            JsonArray actions = GsonUtils.getArray(data, "hotActions");
            for (int i = 0; actions != null && i < actions.size(); i++) {
                JsonObject action = actions.get(i).getAsJsonObject();
                // Entries missing "text", "type" or "action" are skipped, so they get no chip and,
                // at index 0, set no hint.
                if (!GsonUtils.hasKey(action, "text") || !GsonUtils.hasKey(action, "type") || !GsonUtils.hasKey(action, "action")) {
                    continue;
                }
                String text = GsonUtils.getString(action, "text", "");
                // Only index 0 can set the hint, and only while it is still empty; if that first
                // entry was skipped, the hint may come from the hotWords list instead.
                if (i == 0 && TextUtils.isEmpty(searchEdit.getHint())) {
                    searchEdit.setHint(text);
                }
                View itemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                ViewFinder.setText(itemView, R.id.goods_search_hotwords_item_text, text);
                ViewFinder.setTextColor(itemView, R.id.goods_search_hotwords_item_text, R.color.easy_action_color);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        UmengAgent.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                        SearchHistoryStore.save(activity, "" + text);
                        String type = GsonUtils.getString(action, "type", "");
                        String actionName = GsonUtils.getString(action, "action", "");
                        // "args" is optional; without it the action starts with an empty
                        // parameter.
                        String param = GsonUtils.hasKey(action, "args") ? GsonUtils.getString(action, "args", "") : "";
                        // Unlike the other picks, this one passes the word as the title and starts
                        // whatever type and action the server sent, rather than opening
                        // GoodsListActivity.
                        EasyTypeAction.startAction(activity, text, type, actionName, param, GoodsSearchActivity.SEARCH_REQUEST_CODE);
                    }
                });
                hotWordsFlow.addView(itemView);
            }
        }
        if (GsonUtils.hasKey(data, "hotWords")) {
            String hotWords = GsonUtils.getString(data, "hotWords", "");
            if (!TextUtils.isEmpty(hotWords)) {
                // For example, "phone;watch;" becomes ["phone", "watch"], since String.split drops
                // trailing empty strings; "phone" becomes the hint if hotActions left it empty.
                List<String> list = Arrays.asList(hotWords.split(";"));
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String word = list.get(i);
                        if (i == 0 && TextUtils.isEmpty(searchEdit.getHint())) {
                            searchEdit.setHint(word);
                        }
                        View itemView = LayoutInflater.from(activity).inflate(R.layout.goods_search_hotwords_item_layout, null);
                        ViewFinder.setText(itemView, R.id.goods_search_hotwords_item_text, word);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                UmengAgent.onEvent(activity, "GOODS_SEARCH_HISTORY_ITEM_CLICK", "HOT_WORDS_ITEM");
                                SearchHistoryStore.save(activity, "" + word);
                                EasyTypeAction.startAction(activity, "", "class", GoodsListActivity.class.getName(), "searchInfo=" + word, GoodsSearchActivity.SEARCH_REQUEST_CODE);
                            }
                        });
                        hotWordsFlow.addView(itemView);
                    }
                }
            }
        }
    }

    public void showSmallBanner(JsonObject data) {
        // The list is parsed into Special items; any exception while parsing or showing is
        // swallowed, which leaves the banner as it was.
        if (GsonUtils.hasArray(data, "smallBannerList")) {
            try {
                List<Special> banners = GsonUtils.toList(data.get("smallBannerList"), Special.class);
                if (banners != null && banners.size() > 0) {
                    // The banner is added to its container only while its adapter has no items,
                    // i.e. on first display, because adding a view that already has a parent
                    // throws IllegalStateException.
                    if (smallBanner.getEasyBannerAdapter().getItems().size() <= 0) {
                        bannerContainer.addView(smallBanner);
                    }
                    smallBanner.setItems(banners);
                    smallBanner.startTurning(3000);
                }
            } catch (Exception e) {
            }
        } else if (!TextUtils.isEmpty(PreferencesUtils.getString(activity, "search_guide_image", ""))) {
            if (smallBanner.getEasyBannerAdapter().getItems().size() <= 0) {
                bannerContainer.addView(smallBanner);
            }
            List<Special> banners = new ArrayList<Special>();
            Special banner = new Special();
            banner.setBanner(PreferencesUtils.getString(activity, "search_guide_image", ""));
            banners.add(banner);
            smallBanner.setItems(banners);
            smallBanner.startTurning(3000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this screen's request code that carries "searchInfo" is applied;
        // the new text fires afterTextChanged, which can show suggestions for it.
        if (requestCode == GoodsSearchActivity.SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("searchInfo")) {
            ViewFinder.setText(searchEdit, -1, data.getStringExtra("searchInfo"));
            // Moves the cursor after the restored text so that typing continues from the end.
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (NetworkUtils.isConnected(activity)) {
            // Setting the tag to "1" blocks further requests until the callback resets it to "0",
            // so characters typed while a request is pending start no new one.
            if (s.length() > 0 && !TextUtils.equals(searchEdit.getTag(R.string.app_name).toString(), "1")) {
                searchEdit.setTag(R.string.app_name, "1");
                GoodsApi.suggestWords(activity, s.toString(), new Consumer<ListResponse<String>>() {
                    @Override
                    public void accept(ListResponse<String> response) throws Throwable {
                        // A code of 0 with a non-empty list shows the suggestions in place of the
                        // goods list; any other reply clears them and shows the goods list again.
                        if (response.code == 0 && response.list != null && response.list.size() > 0) {
                            suggestAdapter.setData(response.list);
                            suggestRecycler.setVisibility(View.VISIBLE);
                            goodsRecycler.setVisibility(View.GONE);
                            searchEdit.setTag(R.string.app_name, "0");
                        } else {
                            suggestAdapter.setData(null);
                            suggestRecycler.setVisibility(View.GONE);
                            goodsRecycler.setVisibility(View.VISIBLE);
                            searchEdit.setTag(R.string.app_name, "0");
                        }
                    }
                });
            }
        }
        // An emptied field always resets the flag and brings back the goods list, even when
        // offline, so the header is visible again.
        if (s.length() <= 0) {
            searchEdit.setTag(R.string.app_name, "0");
            suggestRecycler.setVisibility(View.GONE);
            goodsRecycler.setVisibility(View.VISIBLE);
        }
    }

}
