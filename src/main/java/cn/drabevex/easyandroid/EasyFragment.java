/*
 * A base fragment that caches its host activity when attached and its root view when created. It
 * then calls onInitData on the first resume after the view exists. setThemeColor paints one child
 * of that view with the title bar colour.
 */
package cn.drabevex.easyandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;

public class EasyFragment extends Fragment {
    protected AppCompatActivity activity;
    protected View view;
    /** True once the view exists and onInitData has run. */
    protected boolean hasInit;

    /**
     * Stores a string argument and creates the arguments bundle on first use. It returns this so
     * calls can be chained before the fragment is added.
     */
    public EasyFragment put(String key, String value) {
        Bundle arguments = getArguments();
        if(arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putString(key, value);
        return this;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireActivity throws if no activity is attached, and the cast fails if the host is not
        // an AppCompatActivity.
        activity = (AppCompatActivity) requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks are needed: onInitData runs at most once per instance, and only after
        // onViewCreated has set view.
        if(!hasInit && view != null) {
            hasInit = true;
            onInitData();
        }
    }

    public void onInitData() {

    }

    public void setThemeColor(int viewId) {
        ViewFindUtils.setBackgroundColor(view, viewId, ContextCompat.getColor(activity, R.color.titlebar_background));
    }
}
