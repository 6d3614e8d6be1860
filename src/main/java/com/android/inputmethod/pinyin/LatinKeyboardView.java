/*
 * Adds nothing to KeyboardView; its (Context, AttributeSet) constructor lets layout inflation
 * create it.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class LatinKeyboardView extends KeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
