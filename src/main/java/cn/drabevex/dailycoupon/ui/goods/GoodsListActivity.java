/*
 * Hosts one goods list screen inside a blank container and chooses the fragment that fills it from
 * the launching intent's string extras. onCreate reads six display options that are passed to
 * every fragment. It then checks searchInfo, specialId, categoryId and shopId in that order, and
 * the first non-empty one decides the fragment and the extra arguments it receives. With none of
 * them a plain GoodsListFragment is used. The search text is kept in a field so that onBackPressed
 * can hand it back when the screen closes.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.category.CategoryGoodsListFragment;
import cn.drabevex.dailycoupon.ui.shop.GoodsShopGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialGoodsListFragment;
import cn.drabevex.dailycoupon.ui.special.SpecialHomeFragment;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.utils.IntentUtils;

public class GoodsListActivity extends EasyActivity {
    /**
     * Set only when the activity was opened with a non-empty searchInfo extra and null otherwise,
     * which sends back navigation down the default path.
     */
    protected String searchInfo;

    @Override
    public void onBackPressed() {
        // A search screen finishes with RESULT_CANCELED plus the search text, so an intent opened
        // with searchInfo "shoes" returns an extra searchInfo "shoes". Every other screen uses the
        // normal back behaviour.
        if (!TextUtils.isEmpty(searchInfo)) {
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("searchInfo", searchInfo));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout only supplies the R.id.blank_activity container, which each branch below
        // replaces with its fragment.
        setContentView(R.layout.blank_activity);
        // Every extra is read with an empty-string default, so a missing option reaches the
        // fragments as "" rather than null.
        final String title = IntentUtils.getStringExtra(getIntent(), "title", "");
        final String showTitleBar = IntentUtils.getStringExtra(getIntent(), "showTitleBar", "");
        final String showBackAction = IntentUtils.getStringExtra(getIntent(), "showBackAction", "");
        final String searchLayoutMode = IntentUtils.getStringExtra(getIntent(), "searchLayoutMode", "");
        final String sortLayoutMode = IntentUtils.getStringExtra(getIntent(), "sortLayoutMode", "");
        final String goodsGridMode = IntentUtils.getStringExtra(getIntent(), "goodsGridMode", "");

        // The branch order sets the priority. An intent holding both categoryId and shopId opens
        // the category list, and a non-empty searchInfo beats all the others.
        if (!TextUtils.isEmpty(IntentUtils.getStringExtra(getIntent(), "searchInfo", ""))) {
            searchInfo = IntentUtils.getStringExtra(getIntent(), "searchInfo", "");
            // Each transaction replaces the container without a back stack entry, so back leaves
            // the activity instead of emptying the container. The commit runs at once, so the
            // fragment is attached before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new GoodsSearchListFragment()
                            .withArgument("title", title).withArgument("showTitleBar", showTitleBar).withArgument("showBackAction", showBackAction)
                            .withArgument("searchLayoutMode", searchLayoutMode).withArgument("sortLayoutMode", sortLayoutMode).withArgument("goodsGridMode", goodsGridMode).withArgument("searchInfo", searchInfo))
                    .disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (!TextUtils.isEmpty(IntentUtils.getStringExtra(getIntent(), "specialId", ""))) {
            String specialId = IntentUtils.getStringExtra(getIntent(), "specialId", "");
            String specialTab = IntentUtils.getStringExtra(getIntent(), "specialTab", "");
            String specialTabMode = IntentUtils.getStringExtra(getIntent(), "specialTabMode", "");
            // Only the exact value "1" selects SpecialHomeFragment. Any other value, including
            // empty, opens SpecialGoodsListFragment, and both receive the same arguments.
            if (TextUtils.equals(specialTabMode, "1")) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.blank_activity, new SpecialHomeFragment()
                                .withArgument("title", title).withArgument("showTitleBar", showTitleBar).withArgument("showBackAction", showBackAction)
                                .withArgument("searchLayoutMode", searchLayoutMode).withArgument("sortLayoutMode", sortLayoutMode).withArgument("goodsGridMode", goodsGridMode)
                                .withArgument("specialId", specialId).withArgument("specialTab", specialTab).withArgument("specialTabMode", specialTabMode))
                        .disallowAddToBackStack().commitNowAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.blank_activity, new SpecialGoodsListFragment()
                                .withArgument("title", title).withArgument("showTitleBar", showTitleBar).withArgument("showBackAction", showBackAction)
                                .withArgument("searchLayoutMode", searchLayoutMode).withArgument("sortLayoutMode", sortLayoutMode).withArgument("goodsGridMode", goodsGridMode)
                                .withArgument("specialId", specialId).withArgument("specialTab", specialTab).withArgument("specialTabMode", specialTabMode))
                        .disallowAddToBackStack().commitNowAllowingStateLoss();
            }
        } else if (!TextUtils.isEmpty(IntentUtils.getStringExtra(getIntent(), "categoryId", ""))) {
            // categoryType may be empty, because only a non-empty categoryId is needed to reach
            // this branch.
            String categoryType = IntentUtils.getStringExtra(getIntent(), "categoryType", "");
            String categoryId = IntentUtils.getStringExtra(getIntent(), "categoryId", "");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new CategoryGoodsListFragment()
                            .withArgument("title", title).withArgument("showTitleBar", showTitleBar).withArgument("showBackAction", showBackAction)
                            .withArgument("searchLayoutMode", searchLayoutMode).withArgument("sortLayoutMode", sortLayoutMode).withArgument("goodsGridMode", goodsGridMode)
                            .withArgument("categoryType", categoryType).withArgument("categoryId", categoryId))
                    .disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (!TextUtils.isEmpty(IntentUtils.getStringExtra(getIntent(), "shopId", ""))) {
            // shop and goods are forwarded as raw strings alongside the shop id, and each defaults
            // to empty when absent.
            String shopId = IntentUtils.getStringExtra(getIntent(), "shopId", "");
            String shop = IntentUtils.getStringExtra(getIntent(), "shop", "");
            String goods = IntentUtils.getStringExtra(getIntent(), "goods", "");
            // the second goodsGridMode overrides the one passed in
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new GoodsShopGoodsListFragment()
                            .withArgument("title", title).withArgument("showTitleBar", showTitleBar).withArgument("showBackAction", showBackAction)
                            .withArgument("searchLayoutMode", searchLayoutMode).withArgument("sortLayoutMode", sortLayoutMode).withArgument("goodsGridMode", goodsGridMode).withArgument("goodsGridMode", "0")
                            .withArgument("shopId", TextUtils.isEmpty(shopId) ? "" : shopId).withArgument("shop", shop).withArgument("goods", goods))
                    .disallowAddToBackStack().commitNowAllowingStateLoss();
        } else {
            // This is the fallback when none of the four selecting extras is present, and the list
            // receives only the shared display options.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blank_activity, new GoodsListFragment()
                            .withArgument("title", title).withArgument("showTitleBar", showTitleBar).withArgument("showBackAction", showBackAction)
                            .withArgument("searchLayoutMode", searchLayoutMode).withArgument("sortLayoutMode", sortLayoutMode).withArgument("goodsGridMode", goodsGridMode))
                    .disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
