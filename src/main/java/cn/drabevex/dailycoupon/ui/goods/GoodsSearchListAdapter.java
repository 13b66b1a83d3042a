/*
 * Search-result goods adapter with ads turned off that marks one row: after setTargetItemId, the
 * first bound item whose id matches and whose source is "alimama" has its position stored and its
 * mark title shown. savedPosition is only stored and returned for callers.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

public class GoodsSearchListAdapter extends GoodsListAdAdapter {
    private int markedPosition;
    private int savedPosition;
    private String targetItemId;

    public GoodsSearchListAdapter(EasyActivity activity) {
        super(activity, R.layout.goods_search_list_item);
        this.adEnabled = false;
    }

    @Override
    public void bindGoods(ViewHolder holder, Goods data, int position) {
        super.bindGoods(holder, data, position);
        if (data != null) {
            // markedPosition stays -1 until a match is bound, so the mark goes to the first
            // matching row bound, and later matches are not marked.
            if (markedPosition == -1 && TextUtils.equals(data.getItemId(), targetItemId)
                    && TextUtils.equals(data.getItemFrom(), "alimama")) {
                markedPosition = position;
            }
            holder.setVisible(R.id.goods_search_list_mark_title, markedPosition == position);
        }
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public void setTargetItemId(String itemId) {
        this.targetItemId = itemId;
        this.markedPosition = -1;
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }
}
