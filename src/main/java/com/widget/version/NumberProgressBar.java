/*
 * Lays the bar out again on every draw. The reached part grows from the left padding, the
 * percentage text follows after a gap, and the unreached part fills what is left after a second
 * gap. setProgress keeps only valid values and reports the current one to the listener.
 */
package com.widget.version;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telnerex.ralvivex.R;

/**
 * A horizontal progress bar with the percentage written where the reached part ends.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int reachedColor;
    private int unreachedColor;
    private int textColor;
    private float barHeight;
    private float textOffset;
    private OnProgressBarListener listener;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedColor = getResources().getColor(R.color.yellow);
        unreachedColor = getResources().getColor(R.color.ringBgColor);
        textColor = getResources().getColor(R.color.textRGB_6);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 3 * density;
        textOffset = 4 * density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The text and its two gaps are taken out of the track before scaling, so at 100 the text
        // ends exactly at the right padding: a width of 300, text of 30 and gaps of 8 give 254,
        // and progress 50 gives 127 pixels of reached bar.
        float reachedEnd = getPaddingLeft() + (width - textWidth - 2 * textOffset) * progress / MAX;

        paint.setColor(reachedColor);
        // At 0 the reached end equals the left padding, so no bar is drawn.
        if (reachedEnd > getPaddingLeft()) {
            canvas.drawRect(getPaddingLeft(), centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, paint);
        }
        float textStart = reachedEnd + textOffset;
        paint.setColor(textColor);
        canvas.drawText(text, textStart, centerY - (paint.descent() + paint.ascent()) / 2, paint);

        // At 100 this start reaches the right padding edge and the unreached bar is skipped.
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < getWidth() - getPaddingRight()) {
            paint.setColor(unreachedColor);
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, getWidth() - getPaddingRight(),
                    centerY + barHeight / 2, paint);
        }
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are ignored rather than clamped, yet the listener still hears the
        // previous progress.
        if (progress <= MAX && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
        if (listener != null) {
            listener.onProgressChange(this.progress, MAX);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }
}
