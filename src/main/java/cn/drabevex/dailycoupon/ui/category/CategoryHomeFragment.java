/*
 * Builds a tabbed screen with one goods page per category, optionally preceded by a fixed first
 * tab whose title comes from the firstTabTitle argument. onViewCreated prepares the title bar and
 * an empty pager adapter; tabs appear only when loadCategories later receives a JSON list of
 * categories. While a first tab exists the pager adapter shifts every category index by one, and
 * onPageSelected asks the pages on either side of the selected one to load their data once, so a
 * neighbour has already started loading when the user swipes to it.
 */
package cn.drabevex.dailycoupon.ui.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.GoodsInitFragment;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.BundleUtils;
import cn.drabevex.easyandroid.helper.json.GsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CategoryHomeFragment extends EasyFragment implements ViewPager.OnPageChangeListener {
    protected TitleBar titleBar;
    protected LoadingLayout loadingLayout;
    /**
     * Holds the category list; pager positions are mapped to it through the getCount and getData
     * overrides below.
     */
    protected EasyViewPagerFragmentAdapter<Category> pagerAdapter;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected String sortMode;
    protected String gridMode;
    protected String toutiaoTitle;
    protected String firstTabTitle;

    /**
     * Defaults for every argument onViewCreated reads. A value of "1" turns a flag on, and the
     * first tab is titled 精选 unless the caller passes another title, or an empty string to drop
     * that tab.
     */
    public CategoryHomeFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("searchLayoutMode", "1");
        putArgument("sortLayoutMode", "1");
        putArgument("goodsGridMode", "1");
        putArgument("toutiaoTitle", "");
        putArgument("firstTabTitle", "精选");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortMode = BundleUtils.getString(getArguments(), "sortLayoutMode", "");
        gridMode = BundleUtils.getString(getArguments(), "goodsGridMode", "");
        toutiaoTitle = BundleUtils.getString(getArguments(), "toutiaoTitle", "");
        firstTabTitle = BundleUtils.getString(getArguments(), "firstTabTitle", "");
        titleBar = (TitleBar) ViewBinder.findView(view, R.id.titlebar);
        loadingLayout = (LoadingLayout) ViewBinder.findView(view, R.id.loading_layout);
        viewPager = (ViewPager) ViewBinder.findView(view, R.id.category_home_viewpager);
        tabLayout = (TabLayout) ViewBinder.findView(view, R.id.category_home_tablayout);
        titleBar.setTitle(TextUtils.isEmpty(BundleUtils.getString(getArguments(), "title", "")) ? "" : BundleUtils.getString(getArguments(), "title", ""));
        titleBar.setVisible(TextUtils.equals(BundleUtils.getString(getArguments(), "showTitleBar", ""), "1"));
        // A back action is added when showBackAction is "1", and also whenever searchLayoutMode is
        // "2" regardless of showBackAction.
        if (TextUtils.equals(BundleUtils.getString(getArguments(), "showBackAction", ""), "1") || TextUtils.equals(BundleUtils.getString(getArguments(), "searchLayoutMode", ""), "2")) {
            titleBar.addLeftAction(new TitleBar.BackAction(activity));
        }
        titleBar.setSearchLayout(BundleUtils.getString(getArguments(), "searchLayoutMode", ""), new TitleBar.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                // Tapping the search area opens the goods search screen with no arguments.
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.dailycoupon.ui.goods.GoodsSearchActivity", "");
            }
        }).setHint(R.string.goods_search_title_text);

        pagerAdapter = new EasyViewPagerFragmentAdapter<Category>(getChildFragmentManager()) {

            @Override
            public Fragment createFragment(int position) {
                EasyFragment fragment;
                // Position 0 becomes the initial goods page rather than a category page; it gets
                // the same sort, grid and toutiao settings but no category fields.
                if (position == 0 && !TextUtils.isEmpty(firstTabTitle)) {
                    fragment = new GoodsInitFragment().putArgument("showTitleBar", "0").putArgument("sortLayoutMode", sortMode).putArgument("goodsGridMode", gridMode)
                            .putArgument("toutiaoTitle", toutiaoTitle);
                } else {
                    Category category = getData(position);
                    // Every other position becomes a category page with its own title bar hidden,
                    // categoryType "1" and the id of the category getData maps that position to.
                    fragment = new CategoryGoodsListFragment().putArgument("showTitleBar", "0").putArgument("sortLayoutMode", sortMode).putArgument("goodsGridMode", gridMode).putArgument("categoryType", "1").putArgument("categoryId", category.getCategoryId());
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // With a first tab and 6 categories the pager shows 7 pages; without one it shows
                // 6.
                return !TextUtils.isEmpty(firstTabTitle) ? (getDataCount() + 1) : getDataCount();
            }

            @Override
            public Category getData(int position) {
                // With a first tab, position 3 reads dataList index 2; position 0 has no category,
                // and createFragment and getPageTitle handle it before calling getData.
                return !TextUtils.isEmpty(firstTabTitle) ? dataList.get(position - 1) : dataList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 shows the first tab title when one is set; every other position shows
                // its category's name.
                return position==0&&!TextUtils.isEmpty(firstTabTitle)?firstTabTitle:getData(position).getCategoryName();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Tints the tab strip with the screen's theme color.
        applyThemeColor(R.id.category_home_tablayout);
    }

    public void loadCategories(String categories) {
        List<Category> list = GsonUtils.fromJsonList(categories, Category.class);
        // Only the first non-empty list is applied; later calls while the adapter already holds
        // categories change nothing, and an unparsable or empty list leaves the tabs hidden.
        if (list != null && list.size() > 0 && pagerAdapter.getDataCount() <= 0) {
            pagerAdapter.setData(list);
            // The offscreen limit equals the number of categories, e.g. 6 categories gives 6, so
            // swiping does not destroy and rebuild category pages.
            viewPager.setOffscreenPageLimit(list != null ? list.size() : 1);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            // Linking the tabs fires no page-change event for the tab that starts selected, so
            // preloading for its neighbours is started here.
            onPageSelected(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Preloads the left neighbour by taking the child fragment at index position - 1 of the
        // child fragment manager's list.
        if (position - 1 >= 0) {
            Fragment fragment = getChildFragmentManager().getFragments().get(position - 1);
            if (fragment != null && fragment instanceof EasyFragment) {
                EasyFragment goodsListFragment = (EasyFragment) fragment;
                // The loaded flag is set before loadData so each page loads only once, however
                // often it becomes a neighbour.
                if (!goodsListFragment.isLoaded()) {
                    goodsListFragment.setLoaded(true);
                    goodsListFragment.loadData();
                }
            }
        }
        // Preloads the right neighbour only when one exists; with 7 pages and position 6 selected
        // there is none.
        if (position + 1 < pagerAdapter.getCount()) {
            Fragment fragment = getChildFragmentManager().getFragments().get(position + 1);
            if (fragment != null && fragment instanceof EasyFragment) {
                EasyFragment goodsListFragment = (EasyFragment) fragment;
                if (!goodsListFragment.isLoaded()) {
                    goodsListFragment.setLoaded(true);
                    goodsListFragment.loadData();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
