/*
 * Draws a full background circle, then an arc over it for the progress, then the percentage text,
 * all with one shared Paint whose style, width and colour are reset at each step of onDraw. The
 * setters store a value and ask for a redraw.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telnerex.ralvivex.R;

/**
 * A ring that fills clockwise with the progress (0..100) and shows the percentage in its middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float roundWidth;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        cricleColor = getResources().getColor(R.color.ringBgColor);
        cricleProgressColor = getResources().getColor(R.color.yellow);
        textColor = getResources().getColor(R.color.textRGB_3);
        roundWidth = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Half the stroke is taken off so the ring's outer edge stays inside the view: a 100×100
        // view at density 2 has a 16-pixel stroke and a radius of 50 − 8 = 42.
        float radius = Math.min(centerX, centerY) - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(cricleProgressColor);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The sweep starts at −90°, the top, and is scaled from progress: 25 gives 360 × 25 / 100
        // = 90°, a quarter turn.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = progress + "%";
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down
        // until the text is centred vertically.
        canvas.drawText(text, centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public synchronized void setProgress(int progress) {
        // 150 becomes 100 and −5 becomes 0; postInvalidate lets this be called off the UI thread.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }
}
