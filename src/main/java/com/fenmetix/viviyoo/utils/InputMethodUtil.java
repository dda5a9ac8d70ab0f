/*
 * Walks a view tree recursively and gives each view that is not an EditText a touch listener that
 * hides the soft keyboard for the window of the given ClearEditText.
 */
package com.fenmetix.viviyoo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenmetix.viviyoo.wedgit.ClearEditText;

/**
 * 点击输入框以外的地方时隐藏软键盘
 */
public class InputMethodUtil {

    private Activity activity;

    public InputMethodUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only views present at call time are covered, so call it after the layout is set; any touch
     * listener already set on those views is replaced.
     */
    public void setupUI(View view, final ClearEditText editText) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so the view still handles its
                    // own clicks and scrolling.
                    return false;
                }
            });
        }
        // ViewGroups get the listener and then their children are visited; EditText children are
        // skipped, so tapping a field does not close the keyboard.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), editText);
            }
        }
    }
}
