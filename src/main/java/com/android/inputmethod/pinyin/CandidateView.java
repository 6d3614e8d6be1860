package com.android.inputmethod.pinyin;

import android.content.Context;
import android.widget.TextView;

/**
 * The text strip above the keyboard: shows the whole text of the field being edited.
 */
public class CandidateView extends TextView {

    private InputService mService;

    public CandidateView(Context context) {
        super(context);
    }

    /**
     * The strip never reads the service it is given.
     */
    public void setService(InputService service) {
        mService = service;
    }

    /**
     * Replaces the whole strip text with the text passed in.
     */
    public void updateText(String text) {
        setText(text);
    }
}
