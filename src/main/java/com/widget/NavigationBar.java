/*
 * Builds the bar from a layout inflated straight into this RelativeLayout and keeps handles to its
 * four parts, which screens then fill through the setters. The middle and right slots each hold
 * one caller view at a time. A middle view also hides the title, and setTitle does not bring it
 * back.
 */
package com.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerex.ralvivex.R;

/**
 * The screens' own title bar: a back button on the left (hidden until one is set), a centred title,
 * a middle slot that replaces the title and a right slot.
 */
public class NavigationBar extends RelativeLayout {

    private ImageView backView;
    private TextView titleView;
    private FrameLayout middleLayout;
    private FrameLayout rightLayout;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.navigation_bar, this, true);
        setBackgroundColor(Color.WHITE);
        backView = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        middleLayout = (FrameLayout) findViewById(R.id.navigation_middle);
        rightLayout = (FrameLayout) findViewById(R.id.navigation_right);
    }

    public void setBackButton(OnClickListener listener, int iconRes) {
        backView.setImageResource(iconRes);
        backView.setOnClickListener(listener);
        backView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMiddleView(View view) {
        titleView.setVisibility(View.GONE);
        // Clearing first keeps a single view in the slot when this is called again; the view is
        // sized to its content across and to the bar's full height.
        middleLayout.removeAllViews();
        middleLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setRightView(View view) {
        rightLayout.removeAllViews();
        rightLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
