/*
 * Clips all of a TextView's drawing to 4dp rounded corners in the same way as the rounded
 * ImageView. The package-private three-argument constructor lets a subclass pass its own default
 * style attribute, as the rounded button does with buttonStyle.
 */
package com.ralvivex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with rounded corners, whatever its background or content.
 */
public class UIRoundAngleTextView extends TextView {

    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public UIRoundAngleTextView(Context context, AttributeSet attrs) {
        // Public inflation uses textViewStyle, so the view is styled like a plain TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    UIRoundAngleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        // The rectangle is reset from the live size on each draw, so the clip follows any resize.
        // A 200x48 view, for example, is clipped to exactly that area.
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
