/*
 * An EditText that shows a clear icon as its right compound drawable while it holds text, and
 * empties itself when a touch is released over the right padding area.
 */
package com.fenmetix.viviyoo.wedgit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenmetix.viviyoo.R;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除按钮，点击清空
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.clear);
        // Bounds are set once here because setCompoundDrawables draws with the bounds the drawable
        // already has.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one; clearing the text
        // calls this again and removes the icon.
        setCompoundDrawables(drawables[0], drawables[1], text.length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a width of 300 and a total right padding of 48 make any release at x > 252
        // clear the text; the event still goes to super so focus and cursor handling continue.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
