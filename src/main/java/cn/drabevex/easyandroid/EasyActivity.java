/*
 * A base activity that keeps a reference to itself in activity and, once setContentView has run,
 * the root of the inflated layout in view, so subclasses can search it.
 */
package cn.drabevex.easyandroid;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class EasyActivity extends AppCompatActivity {
    protected AppCompatActivity activity;
    /** The root of the layout set by setContentView. */
    protected View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The first child of the content frame is the layout that was just inflated, so view stays
        // null until setContentView is called.
        view = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }
}
