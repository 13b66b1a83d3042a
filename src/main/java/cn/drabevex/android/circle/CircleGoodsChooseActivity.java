/*
 * Lets the user search coupon goods and pick one, returning it as JSON in the "goods" extra with
 * RESULT_OK. onRefresh runs the typed query for page 1 and stores it in lastSearchText; onLoadMore
 * requests the next page for that stored query. Both share searchDisposable, so a new request
 * cancels the pending one before its result arrives. Both deliver to showGoodsPage, even on error,
 * which updates the adapter's total page count and highlighted item before handing the list to
 * showPageData.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsApi;
import cn.drabevex.dailycoupon.ui.goods.GoodsFormatter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.BindHelper;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.umeng.UmengUtils;
import cn.drabevex.easyandroid.utils.ClickUtils;
import cn.drabevex.easyandroid.utils.IntentUtils;
import cn.drabevex.easyandroid.utils.NetworkUtils;
import cn.drabevex.easyandroid.utils.app.ActivityUtils;
import cn.drabevex.easyandroid.utils.image.ImageLoader;
import cn.drabevex.easyandroid.utils.json.GsonUtils;
import cn.drabevex.easyandroid.utils.span.SpannableBuilder;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CircleGoodsChooseActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, TextWatcher {
    private TitleBar titleBar;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText searchInput;

    private GoodsAdapter goodsAdapter;
    protected Disposable searchDisposable;
    protected String lastSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);
        titleBar = (TitleBar) BindHelper.findView(bindTarget, R.id.titlebar);
        loadingLayout = (LoadingLayout) BindHelper.findView(bindTarget, R.id.loading_layout);
        refreshLayout = (RefreshLayout) BindHelper.findView(bindTarget, R.id.refresh_layout);
        recyclerView = (RecyclerView) BindHelper.findView(bindTarget, R.id.swipe_target);
        // The title-bar search icon starts the same refresh as the keyboard's search key below.
        titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_search) {
            @Override
            public void performAction(View v) {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

        // A missing or empty mode falls back to "2", the only mode that also gets a back action;
        // the mode then selects the search layout.
        String searchLayoutMode = IntentUtils.getString(getIntent(), "searchLayoutMode", "");
        if(TextUtils.isEmpty(searchLayoutMode)) {
            searchLayoutMode = "2";
        }

        if(TextUtils.equals(searchLayoutMode, "2")) {
            titleBar.setLeftAction(new TitleBar.BackAction(activity));
        }

        searchInput = titleBar.setSearchLayout(searchLayoutMode, null);
        // Vertical padding is removed and the right padding doubled.
        searchInput.setPadding(searchInput.getPaddingLeft(), 0, searchInput.getPaddingRight() * 2, 0);
        searchInput.addTextChangedListener(this);
        searchInput.setHint("");
        searchInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchInput.setCursorVisible(true);
        // The tag stored under the R.string.app_name key starts at "0", and afterTextChanged puts
        // it back to "0" whenever the field is emptied.
        searchInput.setTag(R.string.app_name, "0");
        // Places the cursor after any text already in the field.
        searchInput.setSelection(searchInput.getText().length());
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                    return true;
                }
                return false;
            }
        });

        goodsAdapter = new GoodsAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(goodsAdapter);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is triggered from scrolling of this RecyclerView and calls onLoadMore.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the refresh spinner when leaving, so it is not left running if a request ends
        // while paused.
        refreshLayout.setRefreshing(false);
    }


    /**
     * Binds goods rows and keeps the paging and highlight state that showGoodsPage feeds from each
     * response's extra object.
     */
    class GoodsAdapter extends CommonHeaderFooterAdapter<Goods> {
        private EasyActivity activity;
        /**
         * Item id from the response's "mamaBeginItemId"; the first bound row with this id and item
         * source "alimama" gets the marker.
         */
        private String beginItemId;
        /**
         * Value -1 means no matching row has been bound yet; setBeginItemId resets it so convert
         * searches again.
         */
        private int selectedPosition;
        /**
         * Total page count from the response, passed back into each load-more request.
         */
        private int totalPage;

        public GoodsAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_goods_choose_item);
            this.activity = activity;
        }

        @Override
        public void convert(ViewHolder holder, final Goods data, int position) {
            if(data != null) {
                // Only the first image is loaded, and rows without images skip loading.
                if(data.getImg() != null && data.getImg().size() > 0) {
                    ImageLoader.with(activity).load((String) data.getImg().get(0)).placeholder(R.drawable.image_default).into((ImageView) holder.getView(R.id.circle_goods_choose_item_logo));
                }
                // The match is recorded as rows are bound, so an item further down is found only
                // once its row is bound. Only the first match is kept because the check requires
                // -1.
                if(selectedPosition == -1 && TextUtils.equals(data.getItemId(), beginItemId) && TextUtils.equals(data.getItemFrom(), "alimama")) {
                    selectedPosition = position;
                }
                holder.setVisible(R.id.circle_goods_choose_item_logo_tips, !TextUtils.isEmpty(GoodsFormatter.getLogoTips(activity, data)));
                holder.setText(R.id.circle_goods_choose_item_logo_tips, GoodsFormatter.getLogoTips(activity, data));
                holder.setVisible(R.id.goods_search_list_mark_title, selectedPosition == position);
                // The title is built in order: prefix, label, tag, then the goods name.
                holder.setText(R.id.circle_goods_choose_item_goods_name, GoodsFormatter.getTitlePrefix(activity, data));
                holder.appendText(R.id.circle_goods_choose_item_goods_name, GoodsFormatter.getTitleLabel(activity, data));
                holder.appendText(R.id.circle_goods_choose_item_goods_name, GoodsFormatter.getTitleTag(activity, data));
                holder.appendText(R.id.circle_goods_choose_item_goods_name, data.getGoodsName());
                // Price line: label, a coloured "￥", the coupon price at 1.5 times size and
                // coloured, a space, then the coupon amount formatted by
                // goods_list_item_tips_coupon_info.
                holder.setText(R.id.circle_goods_choose_item_goods_desc, new SpannableBuilder(GoodsFormatter.getPriceLabel(activity, data)).appendSpan("￥", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).appendSpans(GoodsFormatter.getCouponPrice(data), new RelativeSizeSpan(1.5F), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))).append(" ").appendSpan(String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsFormatter.getCouponAmount(data)), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rapid repeated taps are ignored, so the result is set and the screen
                        // finished only once.
                        if(ClickUtils.isFastClick()) {
                            return;
                        }

                        UmengUtils.onEvent(activity, "CIRCLE_GOODS_CHOOSE_ITEM", "CIRCLE_GOODS_CHOOSE_ITEM");

                        setResult(RESULT_OK, new Intent().putExtra("goods", GsonUtils.toJson(data)));
                        finish();
                    }
                });
            }
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setBeginItemId(String beginItemId) {
            this.beginItemId = beginItemId;
            this.selectedPosition = -1;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
    }

    /**
     * Loads page 1 for the current field text; an empty field sends no request and only clears
     * every loading indicator and dialog, leaving the current rows as they are.
     */
    @Override
    public void onRefresh() {
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }

        if(searchInput == null || TextUtils.isEmpty(searchInput.getText())) {
            loadingLayout.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            AppCompatBaseDialogFragment.dismissAll(activity);
            return;
        }

        // The loading dialog is dismissed by showGoodsPage through dismissAll once a response or
        // error arrives.
        LoadingDialogFragment.newInstance().setText(R.string.tips_loading).show(activity);

        String searchText = searchInput.getText().toString();
        // Saved so onLoadMore keeps paging this query even if the field is edited later.
        lastSearchText = searchText;
        // Disposing the earlier request stops its callback from overwriting the new results.
        if(searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // A fresh search requests page 1 with a total-page argument of 1 and the adapter's page
        // size.
        searchDisposable = GoodsApi.searchGoods(activity, "", "coupon", "", searchText, goodsAdapter.getPageSize(), 1, 1).observeToEasyList(Goods.class).subscribe(new Consumer<cn.drabevex.easyandroid.http.model.EasyListModel<Goods>>() {
            @Override
            public void accept(@NonNull cn.drabevex.easyandroid.http.model.EasyListModel<Goods> data) throws Throwable {
                showGoodsPage(data, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failure becomes a list model with code -1, the exception message and a null
                // list, so it is shown through the same showGoodsPage path.
                showGoodsPage(new cn.drabevex.easyandroid.http.model.EasyListModel<Goods>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    @Override
    public void onLoadMore() {
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }

        // Load-more still stops when the field is empty, even though the request uses
        // lastSearchText.
        if(searchInput == null || TextUtils.isEmpty(searchInput.getText())) {
            loadingLayout.hide();
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            AppCompatBaseDialogFragment.dismissAll(activity);
            return;
        }

        // Further pages belong to the query that loaded page 1, even if the field was edited since.
        String searchText = lastSearchText;
        if(searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // The next page is the adapter's current page plus one, sent with the stored total page
        // count; with current page 2 it requests page 3, and the callback passes 3 to
        // showGoodsPage.
        searchDisposable = GoodsApi.searchGoods(activity, "", "coupon", "", searchText, goodsAdapter.getPageSize(), goodsAdapter.getCurrentPage() + 1, goodsAdapter.getTotalPage()).observeToEasyList(Goods.class).subscribe(new Consumer<cn.drabevex.easyandroid.http.model.EasyListModel<Goods>>() {
            @Override
            public void accept(@NonNull cn.drabevex.easyandroid.http.model.EasyListModel<Goods> data) throws Throwable {
                showGoodsPage(data, goodsAdapter.getCurrentPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                showGoodsPage(new cn.drabevex.easyandroid.http.model.EasyListModel<Goods>(-1, throwable.getMessage(), null, null), goodsAdapter.getCurrentPage() + 1);
            }
        });
    }

    public void showGoodsPage(cn.drabevex.easyandroid.http.model.EasyListModel<Goods> data, int page) {
        if(ActivityUtils.isFinishing(activity)) {
            return;
        }
        AppCompatBaseDialogFragment.dismissAll(activity);

        // A first page clears the highlight before the response may supply a new begin id; later
        // pages keep the marker unless they carry their own id.
        if(page == 1) {
            goodsAdapter.setBeginItemId("");
        }

        // Paging data is read only when extra is a JsonObject; totalPage is replaced only when the
        // key is present, with -1 as the fallback passed to getInt.
        if(data != null && data.extra instanceof JsonObject) {
            JsonObject jsonPage = (JsonObject) data.extra;
            if(GsonUtils.has(jsonPage, "totalPage")) {
                goodsAdapter.setTotalPage(GsonUtils.getInt(jsonPage, "totalPage", -1));
            }
            // An empty "mamaBeginItemId" leaves the current highlight unchanged.
            if(!TextUtils.isEmpty(GsonUtils.getString(jsonPage, "mamaBeginItemId", ""))) {
                goodsAdapter.setBeginItemId(GsonUtils.getString(jsonPage, "mamaBeginItemId", ""));
            }
        }

        // showPageData receives the code, message, list and page number together with the loading
        // and refresh views, plus a retry handler for the error state.
        goodsAdapter.showPageData(activity, loadingLayout, refreshLayout, recyclerView, data.code, data.message, data.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
    }

    @Override
    public void retry() {
        // Online, retry shows the loading state and reloads page 1; offline, it shows a no-network
        // error whose button calls retry again.
        if(NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showError(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retry();
                }
            });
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
        // Emptying the field resets the tag to "0".
        if(s.length() <= 0) {
            searchInput.setTag(R.string.app_name, "0");
        }
    }
}
