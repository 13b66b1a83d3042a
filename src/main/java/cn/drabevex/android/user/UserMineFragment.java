package cn.drabevex.android.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;

/**
 * The user's page: sign-in is not available in this build, so it shows the signed-out state and
 * whether the user is VIP.
 */
public class UserMineFragment extends EasyFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView gives null when the layout lacks user_mine_vip, and the next line would then
        // fail.
        TextView vipView = ViewFindUtils.findView(view, R.id.user_mine_vip);
        // activity is set in onAttach, which runs before the view is created, so it is non-null
        // here.
        vipView.setText(UserBaseUtils.isVip(activity) ? R.string.user_vip : R.string.user_not_vip);
    }
}
