/*
 * Binds each Category to a grid cell showing its name and logo, and turns a tap into opening the
 * goods list screen for that category, carrying the theme color the adapter was built with. Header
 * and footer handling come from the base adapter, and a different cell layout can be passed in
 * through the second constructor.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.helper.ClickUtils;
import cn.drabevex.easyandroid.helper.image.EasyGlide;
import cn.drabevex.easyandroid.util.umeng.UmengAgent;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;

/**
 * 商品分类
 */
public class CategoryAdapter extends CommonHeaderFooterAdapter<Category> {

    /**
     * Passed on unchanged as the themeColor query parameter of every category click.
     */
    private String themeColor;

    public CategoryAdapter(EasyActivity activity, String themeColor) {
        this(activity, themeColor, R.layout.goods_category_item);
    }

    public CategoryAdapter(EasyActivity activity, String themeColor, int itemLayoutId) {
        super(activity, itemLayoutId);
        this.themeColor = themeColor;
    }

    @Override
    public void convertItem(ViewHolder h, Category item, int position) {
        // A null item leaves the cell unbound and without a click handler.
        if (item != null) {
            h.setText(R.id.goods_category_item_text, item.getCategoryName());
            EasyGlide.with(activity).load(item.getLogo()).centerCrop().into((ImageView) h.getView(R.id.goods_category_item_logo));
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps in quick succession are dropped, so one tap opens at most one
                    // list screen.
                    if (ClickUtils.isFastClick()) return;
                    UmengAgent.onEvent(activity, "GOODS_LIST_CATEGORY_CLICK", item.getCategoryName() + "");
                    // The target screen receives its arguments as a query-style string, and
                    // categoryType is fixed at 2 here. For a category named Shoes with id 7 and
                    // theme #ff0000 the string is
                    // themeColor=#ff0000&title=Shoes&categoryId=7&categoryType=2.
                    EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsListActivity", "themeColor=" + themeColor + "&title=" + item.getCategoryName() + "&categoryId=" + item.getCategoryId() + "&categoryType=2");
                }
            });
        }
    }
}
