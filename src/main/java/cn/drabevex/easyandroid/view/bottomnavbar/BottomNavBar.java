/*
 * Lays out clickable text entries across a horizontal bar and, when one is selected, shows that
 * entry's fragment in a host container while hiding the fragments of the other entries. Entries
 * are added with addBottomNav, and each remembers its index. setFragments stores the activity,
 * container id and adapter, then selects index 0. Call it after the entries are added, so entry 0
 * is marked selected, and before any click, because selected reads the activity field. A fragment
 * is found again by the tag "bottom_nav_" plus its index, so the adapter is asked for it only when
 * no fragment with that tag exists yet.
 */
package cn.drabevex.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A row of nav entries; each entry shows the fragment that the adapter creates for its position in
 * one container, keeping the others hidden.
 */
public class BottomNavBar extends LinearLayout {
    protected FragmentActivity activity;
    protected int containerId;
    protected BottomNavFragmentCreateAdapter adapter;

    /**
     * Called for a position only when the fragment manager holds no fragment tagged for it.
     */
    public interface BottomNavFragmentCreateAdapter {
        Fragment createFragment(int position);
    }

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public TextView newBottomNav() {
        TextView nav = new TextView(getContext());
        nav.setGravity(Gravity.CENTER);
        return nav;
    }

    public void addBottomNav(TextView nav) {
        // The index is the child count before adding, so entries are numbered 0, 1, 2 in the order
        // they are added.
        final int position = getChildCount();
        nav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selected(position);
            }
        });
        // Zero width with weight 1 gives every entry an equal share of the bar's width.
        addView(nav, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setFragments(FragmentActivity activity, int containerId, BottomNavFragmentCreateAdapter adapter) {
        this.activity = activity;
        this.containerId = containerId;
        this.adapter = adapter;
        selected(0);
    }

    public void selected(int position) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Marks only the chosen entry as selected and queues a hide for each other entry whose
        // fragment already exists.
        for(int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            Fragment fragment = fragmentManager.findFragmentByTag("bottom_nav_" + i);
            if(fragment != null && i != position) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag("bottom_nav_" + position);
        // On the first visit the adapter builds the fragment and it is added under its tag, so
        // later visits show it instead of creating a new one.
        if(fragment == null) {
            transaction.add(containerId, adapter.createFragment(position), "bottom_nav_" + position);
        }else {
            transaction.show(fragment);
        }
        // Runs at once, so the tags can be found as soon as selected returns, and does not throw
        // if the activity's state was already saved.
        transaction.commitNowAllowingStateLoss();
    }
}
