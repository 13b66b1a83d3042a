package cn.drabevex.dailycoupon.ui.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.ArgumentUtils;

@SuppressLint("InflateParams")
public class GoodsSearchActivity extends EasyActivity {
    public static final int SEARCH_REQUEST_CODE = 20071;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        // Given an empty string when the intent has no "searchInfo" extra.
        String searchInfo = ArgumentUtils.getExtra(getIntent(), "searchInfo", "");

        // Commits at once and allows state loss, so the fragment is in place before onCreate
        // returns, even after state was saved. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GoodsSearchFragment().putArgument("searchInfo", searchInfo)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent sent to a running instance is passed on as a successful search result, with
        // the same request code used for searches.
        onActivityResult(SEARCH_REQUEST_CODE, Activity.RESULT_OK, intent);
    }
}
