package com.ralvivex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A Button drawn with rounded corners, whatever its background or content.
 */
public class UIRoundAngleButton extends UIRoundAngleTextView {

    public UIRoundAngleButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }
}
