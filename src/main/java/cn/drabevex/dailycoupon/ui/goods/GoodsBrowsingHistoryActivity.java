/*
 * Shows the goods browsing history stored on the device, either as a list or as a two-column grid,
 * with pull-to-refresh and a clear action. loadData checks the network. It then either shows the
 * loading state and calls onRefresh, or shows a failure view whose retry calls loadData again.
 * onRefresh reads the stored list off the main thread and gives it to renderGoodsResult.
 * renderGoodsResult passes the list to the adapter's handleResult together with the loading,
 * refresh and list views bound in onCreate.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.BindUtils;
import cn.drabevex.easyandroid.net.model.ListResult;
import cn.drabevex.easyandroid.tools.BundleUtils;
import cn.drabevex.easyandroid.tools.ClickUtils;
import cn.drabevex.easyandroid.tools.NetworkUtils;
import cn.drabevex.easyandroid.tools.app.ActivityUtils;
import cn.drabevex.easyandroid.tools.json.GsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

// 商品浏览记录
public class GoodsBrowsingHistoryActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private GoodsListAdapter goodsAdapter;

    @Override
    public void loadData() {
        // Loading is gated on connectivity even though the history is read locally. With no
        // connection, the failure view's retry goes back through loadData, so the check is
        // repeated on each tap.
        if (NetworkUtils.isConnected(activity)) {
            loadingLayout.showLoading("");
            onRefresh();
        } else {
            loadingLayout.showFailed(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);

        loadingLayout = BindUtils.findView(contentView, R.id.loading_layout);
        refreshLayout = BindUtils.findView(contentView, R.id.refresh_layout);
        titleBar = BindUtils.findView(contentView, R.id.titlebar);
        recyclerView = BindUtils.findView(contentView, R.id.swipe_target);


        titleBar.setTitle(R.string.goods_browsing_history_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_delete) {
            @Override
            public void performAction(View view) {
                // Rapid repeated taps return early, before anything is cleared.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The stored history is cleared first, and then null is passed to the adapter.
                // This empties both the storage and the shown list without a reload.
                GoodsBrowsingHistoryUtils.clear(activity);
                goodsAdapter.setItems(null);
            }
        });

        // The goodsGridMode extra defaults to an empty string. Only the exact value "1" selects
        // the two-column grid and the adapter's "1" mode; any other value gives a vertical list
        // with mode "0".
        final String mode = BundleUtils.getIntentString(getIntent(), "goodsGridMode", "");
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        goodsAdapter = new GoodsListAdapter(activity, TextUtils.equals(mode, "1") ? "1" : "0");
        if (TextUtils.equals(mode, "1")) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        recyclerView.setAdapter(goodsAdapter);

        // A pull-to-refresh gesture calls onRefresh on this activity.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isFinished(activity)) return;
        // The stored list is read on an io thread after a 200 ms sleep. The result or error is
        // delivered on the main thread, where the adapter and views can be touched.
        Observable.just(1)
                .map(new Function<Integer, List<Goods>>() {
                    @Override
                    public List<Goods> apply(Integer args) throws Throwable {
                        Thread.sleep(200);
                        return GoodsBrowsingHistoryUtils.getList(activity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Goods>>() {
                    @Override
                    public void accept(List<Goods> goodsModels) throws Throwable {
                        // A successful read becomes code 0 with an empty message, the list as
                        // data, and a null extra.
                        renderGoodsResult(new ListResult<Goods>(0, "", goodsModels, null));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                            // Any failure, including an interrupted sleep, becomes code -1
                            // carrying the throwable's message and no data.
                            renderGoodsResult(new ListResult<Goods>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    public void renderGoodsResult(ListResult<Goods> builder) {
        if (ActivityUtils.isFinished(activity)) return;
        // openClickUrl and rankingNum are copied to the adapter only when extra is a JsonObject
        // that has those keys, with -1 as the fallback value.
        if (builder != null && builder.extra instanceof JsonObject) {
            JsonObject extra = (JsonObject) builder.extra;
            if (GsonUtils.has(extra, "openClickUrl")) {
                goodsAdapter.setOpenClickUrl(GsonUtils.getInt(extra, "openClickUrl", -1));
            }
            if(GsonUtils.has(extra, "rankingNum")) {
                goodsAdapter.setRankingNum(GsonUtils.getInt(extra, "rankingNum", -1));
            }
        }
        // Page 1 is passed on every call because the whole history is loaded at once. The retry
        // listener goes back through loadData and its network check.
        goodsAdapter.handleResult(activity, loadingLayout, refreshLayout, recyclerView, builder.code, builder.message, builder.data, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }
}
