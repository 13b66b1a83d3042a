/*
 * Binds a list of items to RecyclerView rows inflated from one layout, and each subclass's convert
 * fills a row from its item. Loaded pages reach the list through setPageItems. On the UI thread it
 * stops the refresh indicator, replaces or appends the items, redraws the list, and switches the
 * loading layout between the list and a message.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    /**
     * Read by binding and getItemCount, and changed here only by setPageItems.
     */
    protected List<T> mDatas = new ArrayList<>();

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T t, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The adapter position indexes mDatas directly, so rows map one to one onto items.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Shows one page of a load: page 1 replaces the items, later pages append; code 0 is a good load.
     * When the list is left empty, the message stands in its place and a tap on it calls retry.
     */
    public void setPageItems(Activity activity, final LoadingLayout loadingLayout, final RefreshLayout refreshLayout, final RecyclerView recyclerView, final int code, final String message, final List<T> items, final int page, final View.OnClickListener retry) {
        // Posted to the UI thread, so loaders may call this from a background thread; mDatas is
        // changed only inside the runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                // Page 1, or 0 and below, starts over: old items are dropped and the list scrolls
                // back to the top.
                if(page <= 1) {
                    mDatas.clear();
                    recyclerView.scrollToPosition(0);
                }
                // A non-zero code or null items adds nothing. On page 1 that leaves the list empty
                // and the message shows; on later pages the earlier items stay.
                if(code == 0 && items != null) {
                    mDatas.addAll(items);
                }
                // Uses a full refresh because the items may have been both cleared and appended.
                notifyDataSetChanged();
                // Example: a failed page 2 with 20 items already loaded keeps the 20 and shows
                // content, while a successful page 1 with an empty list shows the message.
                if(mDatas.isEmpty()) {
                    loadingLayout.showMessage(message, retry);
                }else {
                    loadingLayout.showContent();
                }
            }
        });
    }
}
