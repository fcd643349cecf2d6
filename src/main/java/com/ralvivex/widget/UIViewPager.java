package com.ralvivex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The search screen's pager of the two result tabs.
 */
public class UIViewPager extends ViewPager {

    public UIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
