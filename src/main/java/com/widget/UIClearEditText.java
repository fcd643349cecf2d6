/*
 * Keeps the right compound drawable in step with the text: a watcher shows or removes the clear
 * icon on every change, and a touch released over the icon's area empties the field, which in turn
 * makes the watcher hide the icon.
 */
package com.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.telnerex.ralvivex.R;

/**
 * An EditText with a clear button on the right, shown while it holds text; a tap on it empties the
 * field.
 */
public class UIClearEditText extends EditText {

    private Drawable clearDrawable;

    public UIClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.mipmap.ic_edit_clear);
        // Drawables set with setCompoundDrawables need explicit bounds; here they are the icon's
        // natural size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, and getWidth() − getTotalPaddingRight() is where the
        // drawable and right padding begin, so only releases there clear the text, and that event
        // is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
