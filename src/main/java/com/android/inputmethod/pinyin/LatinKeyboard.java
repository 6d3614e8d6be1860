/*
 * Keyboard built from an XML layout resource. setImeOptions picks one string resource from the
 * editor's action bits and puts it on every key whose primary code is a newline, so Enter shows
 * the editor's action.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

public class LatinKeyboard extends Keyboard {

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    /**
     * Labels the Enter key with the action that the editor says it will do.
     */
    void setImeOptions(Resources res, int options) {
        int label;
        // Masking keeps only the action bits, so flags set alongside an action still give its
        // label; DONE, NONE and any other action fall to the Enter label.
        switch (options & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                label = R.string.label_go_key;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                label = R.string.label_next_key;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                label = R.string.label_search_key;
                break;
            case EditorInfo.IME_ACTION_SEND:
                label = R.string.label_send_key;
                break;
            default:
                label = R.string.label_enter_key;
                break;
        }
        // Changes only the label; the key's codes stay '\n', so pressing it still sends a newline
        // code.
        for (Key key : getKeys()) {
            if (key.codes[0] == '\n') {
                key.label = res.getText(label);
            }
        }
    }
}
