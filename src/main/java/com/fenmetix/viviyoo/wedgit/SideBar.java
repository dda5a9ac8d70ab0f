/*
 * Draws the 27 entries of letters in equal vertical slots and maps the touch height to a slot.
 * choose holds the slot under the finger, or -1, and it both picks the highlight colour in onDraw
 * and suppresses repeat callbacks in onTouchEvent. The TextView and the listener are set from
 * outside and either may be null.
 */
package com.fenmetix.viviyoo.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmetix.viviyoo.R;

/**
 * 右侧字母栏：触摸或滑过字母时通知监听并在 TextView 中显示该字母，松开后隐藏
 */
public class SideBar extends View {

    /**
     * Public and static so callers can map a letter to its slot; its order and length define the
     * slot layout.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the size follows the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a height of 540 gives 20 per slot, and C at index 2 is drawn with its baseline
        // at 60, the bottom of its slot.
        float singleHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == choose ? R.color.title_bar : R.color.letter));
            float x = (getWidth() - paint.measureText(letters[i])) / 2;
            canvas.drawText(letters[i], x, singleHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y of 250 on a height of 540 gives 12.5, truncated to 12, which is M; the cast
        // truncates toward zero, so a slightly negative y still maps to 0.
        int index = (int) (event.getY() / getHeight() * letters.length);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resetting to -1 lets the next touch on the same letter fire again.
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < letters.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
            }
            if (textDialog != null) {
                textDialog.setText(letters[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
