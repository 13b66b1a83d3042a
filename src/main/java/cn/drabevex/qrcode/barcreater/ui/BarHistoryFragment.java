/*
 * Shows the saved barcode history as a list, reloading it from BarHistoryUtils each time the
 * fragment resumes and after every delete or clear. onViewCreated finds the views and wires the
 * adapter and title bar actions, and onResume fills the adapter once the base class reports it is
 * initialised. Each stored entry is one string of fields joined by "__", and its first two fields
 * give the row's icon, label and text. Tapping a row opens BarPreviewActivity with every field,
 * using defaults for any that are absent.
 */
package cn.drabevex.qrcode.barcreater.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.qrcode.barcreater.R;

import java.util.List;
import java.util.Locale;

public class BarHistoryFragment extends EasyFragment {

    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    /**
     * Binds one stored history string per row; it is assigned after the title bar action is built,
     * which works because that action only reads it when tapped.
     */
    protected CommonAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bar_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, cn.drabevex.android.R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);

        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.bar_home_history);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        View delView = titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_del2) {
            @Override
            public void performAction(View view) {
                // Returns early when ClickUtils reports a fast repeat click, so a burst of taps
                // runs the clear only once.
                if(ClickUtils.isFastClick()) {
                    return;
                }
                BarHistoryUtils.clear(activity);
                // Re-reads the emptied list from storage rather than clearing the adapter
                // directly, so the screen matches what is saved; the last argument reloads through
                // onResume when clicked.
                mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, getString(R.string.empty), BarHistoryUtils.list(activity), 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onResume();
                    }
                });
            }
        });
        // Pads the delete icon by 6dp on each side, converted to pixels for the screen density.
        int dp6 = DimenUtils.dp2px(activity, 6);
        delView.setPadding(dp6, dp6, dp6, dp6);

        mAdapter = new CommonAdapter<String>(activity, R.layout.bar_history_item) {

            @Override
            public void convert(ViewHolder holder, String content, int position) {
                // Each entry must hold at least one "__"; for "code_128__ABC123", fields[0] is
                // "code_128" and fields[1] is "ABC123".
                String[] fields = content.split("__");
                String type = fields[0].toLowerCase(Locale.ROOT);
                String text = fields[1];
                // The icon is found by resource name, so type "code_128" loads the drawable named
                // barcode_type_code_128; lowercasing keeps the name in the lowercase form Android
                // resource names use.
                GlideUtils.with(activity).load(ResourceUtils.getDrawableId(activity, "barcode_type_" + type)).into((ImageView) holder.getView(R.id.bar_history_item_logo));
                holder.setText(R.id.bar_history_item_type, type.toUpperCase(Locale.ROOT));
                holder.setText(R.id.bar_history_item_text, text);
                holder.setOnClickListener(R.id.bar_history_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal passes the full stored string, which BarHistoryUtils hashes to
                        // find the entry, and then the list is reloaded from storage.
                        BarHistoryUtils.remove(activity, content);
                        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, getString(R.string.empty), BarHistoryUtils.list(activity), 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onResume();
                            }
                        });
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fields 2 to 5 are optional; an entry of only "ean_13__5901234123457"
                        // opens the preview in black on white at 1080 by 400.
                        String[] barFields = content.split("__");
                        String barType = barFields[0];
                        String barContent = barFields[1];
                        String forColor = barFields.length > 2 ? barFields[2] : "#FF000000";
                        String bgColor = barFields.length > 3 ? barFields[3] : "#FFFFFFFF";
                        String width = barFields.length > 4 ? barFields[4] : "1080";
                        String height = barFields.length > 5 ? barFields[5] : "400";
                        // All six values go as String extras, including width and height, and
                        // BarPreviewActivity reads them back with empty-string defaults.
                        startActivity(new Intent(activity, BarPreviewActivity.class)
                                .putExtra("type", barType)
                                .putExtra("content", barContent)
                                .putExtra("forColor", forColor)
                                .putExtra("bgColor", bgColor)
                                .putExtra("width", width)
                                .putExtra("height", height)
                        );
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull to refresh is off; the list reloads only through onResume and the delete actions.
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips loading until the base class's hasInit flag is set, since the views and adapter
        // used below are created in onViewCreated.
        if(hasInit) {
            mRefreshLayout.setRefreshing(true);
            List<String> listData = BarHistoryUtils.list(activity);
            // The banner is requested only for more than three entries, so four or more; a null
            // list or one of three entries shows no ad.
            if (listData != null && listData.size() > 3) {
                AdPlus adPlus = new AdPlus();
                adPlus.loadBannerAd(activity, ViewFindUtils.findView(view, R.id.bar_history_ad_layout), null);
            }
            mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, getString(R.string.empty), listData, 1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onResume();
                }
            });
        }
    }
}
