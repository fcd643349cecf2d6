/*
 * Gives fragment-holding screens the same refresh colours as BaseActivity and an empty click
 * handler to override; it has no title bar, login or payment helpers.
 */
package com.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.telnerex.ralvivex.R;

/**
 * Base of the screens that hold support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    public void setupSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.yellow, R.color.blue);
    }

    @Override
    public void onClick(View v) {
    }
}
