package com.android.inputmethod.pinyin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.util.LdUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.FileReader;

public class InputService extends InputMethodService 
        implements KeyboardView.OnKeyboardActionListener {

    /**
     * Action the receiver listens for; its intents carry an int extra "actionId" that selects the
     * operation, plus "text", "start" and "end" depending on that operation.
     */
    final String ACTION_EMU_IME_ACTION = "android.intent.action.EMU_IME_ACTION";
    /**
     * Action of the outgoing notice broadcast, always sent with noticeId 1 by both onInputStatus
     * and onStartInput.
     */
    final String ACTION_EMU_IME_NOTICE = "android.intent.action.EMU_IME_NOTICE";

    private InputMethodManager mInputMethodManager;

    private LatinKeyboardView mInputView;
    private CandidateView mCandidateView;
    private String mWordSeparators;
    
    private LatinKeyboard mQwertyKeyboard;
    private LatinKeyboard mSymbolsKeyboard;
    private LatinKeyboard mSymbolsShiftedKeyboard;
    private LatinKeyboard mCurKeyboard;
    
    private boolean mCapsLock;
    private long mLastShiftTime;
    private int mLastDisplayWidth;

    /**
     * Uptime in ms of the last config read; together with mReadConfigPkgLast it lets
     * updateConfigFromFile skip re-reading the file for the same package within three seconds.
     */
    private long mReadConfigMsLast = 0;
    private String mReadConfigPkgLast = null;
    /**
     * Flags from the config file's keywords (show, show_text, disable_skip, enable_by_startinput,
     * disable_composing); all are reset to false whenever the config is re-read and nothing
     * matches.
     */
    private boolean mShowInputUI = false;
    private boolean mShowTextContent = false;
    private boolean mDisableSkipNullTypeEdit = false;
    private boolean mEnableByStartInput = false;
    private boolean mDisableComposing = false;

    /**
     * Set to false in onCreate and not read anywhere below.
     */
    static boolean DEBUG;
    /**
     * Holds the most recently created service instance; it is assigned in onCreate and never
     * cleared.
     */
    static InputService pinyinIME;

    /**
     * Has an empty body, so every LogDebug call below produces no output; only the Log.w and
     * printStackTrace calls actually log anything.
     */
    private static void LogDebug(String log) {
    }

    @Override public void onCreate() {
        DEBUG = false;
        super.onCreate();
        // The receiver is registered only after super.onCreate, and onDestroy unregisters it
        // before super.onDestroy, so it lives exactly as long as the service.
        pinyinIME = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EMU_IME_ACTION);
        // only a sender that may inject input (the host: shell or system) drives the IME
        registerReceiver(mReceiver, filter, "android.permission.INJECT_EVENTS", null);

        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mWordSeparators = getResources().getString(R.string.word_separators);
    }

    @Override public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(ACTION_EMU_IME_ACTION)) {
                    // A missing actionId defaults to -1, which falls into the default case and
                    // does nothing.
                    int actionId = intent.getIntExtra("actionId", -1);
                    String text = intent.getStringExtra("text");
                    switch(actionId) {
                        case 1:
                            doComposing(text);
                            break;
                        case 2:
                            doCommit(text);
                            break;
                        case 3:
                            doFinishComposingText();
                            break;
                        // A missing start or end extra arrives as -1 and is passed straight to
                        // setComposingRegion.
                        case 4: {
                            int start = intent.getIntExtra("start", -1);
                            int end = intent.getIntExtra("end", -1);
                            doSetComposingRegion(start, end);
                            } break;
                        // 8: editor's own action, 9: next field
                        case 8:
                        case 9:
                            doPerformAction(actionId);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override public boolean onEvaluateFullscreenMode() {
        LogDebug("onEvaluateFullscreenMode");
        // Always returning false keeps the IME out of fullscreen extract mode, whatever the
        // orientation or the size of the editor.
        return false;
    }

    @Override public boolean onEvaluateInputViewShown() {
        // Editors whose inputType is TYPE_NULL and whose imeOptions is IME_NULL are skipped, so no
        // enable notice is sent for them, unless the package's config sets disable_skip.
        boolean bSkip = false;
        try {
            EditorInfo ei = getCurrentInputEditorInfo();
            if(ei != null) {
                updateConfigFromFile(ei.packageName);
                LogDebug("onEvaluateInputViewShown inputType=" + ei.inputType + " imeOptions=" + ei.imeOptions);

                if(ei.inputType == InputType.TYPE_NULL && ei.imeOptions == EditorInfo.IME_NULL) {
                    Log.w("InputService", "onEvaluateInputViewShown inputType=" + ei.inputType
                            + " imeOptions=" + ei.imeOptions);

                    if(!mDisableSkipNullTypeEdit) {
                        bSkip = true;
                    }
                }
            } else {
                LogDebug("onEvaluateInputViewShown ei=NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!bSkip) {
            onInputStatus(true);
        }
        // The notice is a side effect of this framework query; the shown/hidden answer itself is
        // left to the base class.
        return super.onEvaluateInputViewShown();
    }

    @Override public void onFinishInput() {
        LogDebug("onFinishInput onInputStatus(false)");
        // Each of onFinishInput, hideWindow and onUnbindInput sends a disable notice, so the host
        // sees input end however the session closes.
        onInputStatus(false);

        super.onFinishInput();
        setCandidatesViewShown(false);

        // Resets to letters, so the next field starts on qwerty even if symbols were showing;
        // onStartInput may still pick another layout.
        mCurKeyboard = mQwertyKeyboard;
        if (mInputView != null) {
            mInputView.closing();
        }
    }

    @Override public void hideWindow() {
        LogDebug("hideWindow onInputStatus(false)");
        onInputStatus(false);
        super.hideWindow();
    }

    @Override public void onBindInput() {
        LogDebug("onBindInput");
        super.onBindInput();
    }

    @Override public void onUnbindInput() {
        LogDebug("onUnbindInput onInputStatus(false)");
        onInputStatus(false);
        setCandidatesViewShown(false);
        super.onUnbindInput();
    }

    /**
     * Last enabled and started states sent in a notice; onInputStatus sets both to the same value,
     * while the onStartInput path sets only mStartInput.
     */
    private boolean mEnable = false;
    private boolean mStartInput = false;

    /**
     * Reads the config file, whose lines have the form "pattern keyword keyword...", and applies
     * the first line whose pattern is a substring of pkgName. For example, the line "com.example
     * show show_text" matches package "com.example.app" and turns on mShowInputUI and
     * mShowTextContent.
     */
    private void updateConfigFromFile(String pkgName) {
        long curTimeMs = SystemClock.uptimeMillis();
        // reset time
        if(curTimeMs < mReadConfigMsLast
                // 3sec
                || (curTimeMs - mReadConfigMsLast) > 3000
                // another app
                || (pkgName != null && !pkgName.equals(mReadConfigPkgLast))) {

            boolean bShowInputUI = false;
            boolean bShowTextContent = false;
            boolean bDisableSkipNullTypeEdit = false;
            boolean bEnableByStartInput = false;
            boolean bDisableComposing = false;

            // With a null package the file is not read and the timestamp is not saved, but the
            // flags below are still reset to false.
            if (pkgName != null) {
                String strConfigPath = LdUtils.get_valid_config_path("input");
                try (BufferedReader reader = new BufferedReader(new FileReader(strConfigPath))) {
                    String strLine;
                    while ((strLine = reader.readLine()) != null) {
                        strLine = strLine.trim();
                        if (!strLine.isEmpty()) {
                            String[] arItem = strLine.split("\\s+");
                            if (arItem.length >= 2) {
                                // indexOf makes this a substring match, not an exact one, so a
                                // short pattern can match many packages; lines with fewer than two
                                // tokens are ignored, as are unknown keywords.
                                if (pkgName.indexOf(arItem[0]) >= 0) {
                                    for (int i = 1; i < arItem.length; i++) {
                                        if (arItem[i].equals("show")) {
                                            bShowInputUI = true;
                                        }
                                        else if (arItem[i].equals("show_text")) {
                                            bShowTextContent = true;
                                        }
                                        else if (arItem[i].equals("disable_skip")) {
                                            bDisableSkipNullTypeEdit = true;
                                        }
                                        else if (arItem[i].equals("enable_by_startinput")) {
                                            bEnableByStartInput = true;
                                        }
                                        else if (arItem[i].equals("disable_composing")) {
                                            bDisableComposing = true;
                                        }
                                    }
                                    // Leaves the whole while loop, so later lines that would also
                                    // match are never applied.
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The time is saved even when the read failed, so a missing file is retried only
                // after three seconds or a package change.
                mReadConfigMsLast = curTimeMs;
                mReadConfigPkgLast = pkgName;
            }

            mShowInputUI = bShowInputUI;
            mShowTextContent = bShowTextContent;
            mDisableSkipNullTypeEdit = bDisableSkipNullTypeEdit;
            mEnableByStartInput = bEnableByStartInput;
            mDisableComposing = bDisableComposing;
        }
    }

    @Override public void onStartInputView(EditorInfo attribute, boolean restarting) {
        LogDebug("onStartInputView inputType=" + attribute.inputType 
                + " imeOptions=" + attribute.imeOptions
                + " packageName=" + attribute.packageName
                + " restarting=" + restarting);
        super.onStartInputView(attribute, restarting);
        // mInputView is used without a null check; it relies on onCreateInputView having already
        // run.
        mInputView.setKeyboard(mCurKeyboard);
        mInputView.closing();

        updateConfigFromFile(attribute.packageName);
        // Only the show keyword installs the real keyboard view; otherwise an empty View is
        // installed, which keeps the keyboard invisible while the IME stays active.
        if(mShowInputUI) {
            setInputView(mInputView);
        } else {
            // For two listed packages, a 5-pixel transparent button is installed instead of a
            // zero-size view.
            if(attribute.packageName.equals("com.tencent.tmgp.pubgm")
                    || attribute.packageName.equals("com.rtsoft.growtopia")) {
                Button inputView = new Button(this);
                inputView.setBackgroundColor(Color.TRANSPARENT);
                inputView.setHeight(5);
                setInputView(inputView);
            } else {
                setInputView(new View(this));
            }
        }
    }

    @Override public void onStartInput(EditorInfo attribute, boolean restarting) {
        LogDebug("onStartInput restarting=" + restarting);
        super.onStartInput(attribute, restarting);
        EditorInfo ei = attribute;
        // When there is no editor info or no connection, the only thing skipped is the status
        // notice; the keyboard selection below still runs and dereferences attribute.
        if (ei == null || getCurrentInputConnection() == null) {
            LogDebug("onStartInput ei=" + ei + " mStartedInputConnection=" + getCurrentInputConnection());
        } else {
            updateConfigFromFile(attribute.packageName);
            // With enable_by_startinput, onInputStatus(true) is used here, and that sets mEnable
            // as well as mStartInput.
            if (mEnableByStartInput) {
                boolean bSkip = false;

                LogDebug("onStartInput inputType=" + ei.inputType + " imeOptions=" + ei.imeOptions
                        + " mEnableByStartInput=" + mEnableByStartInput
                        + " mDisableSkipNullTypeEdit=" + mDisableSkipNullTypeEdit
                );

                if (ei.inputType == InputType.TYPE_NULL && ei.imeOptions == EditorInfo.IME_NULL
                        && !mDisableSkipNullTypeEdit) {
                    bSkip = true;
                }

                LogDebug("onStartInput do onInputStatus bSkip=" + bSkip);
                if(!bSkip) {
                    onInputStatus(true);
                }
            } else {
                // Without enable_by_startinput, only mStartInput is set, and the notice reports
                // whatever mEnable already holds, for example false until onEvaluateInputViewShown
                // has enabled it.
                boolean bSkip = false;
                try {
                    LogDebug("onStartInput inputType=" + ei.inputType + " imeOptions=" + ei.imeOptions
                            + " mDisableSkipNullTypeEdit=" + mDisableSkipNullTypeEdit
                    );

                    if (ei.inputType == InputType.TYPE_NULL && ei.imeOptions == EditorInfo.IME_NULL
                            && !mDisableSkipNullTypeEdit) {
                        bSkip = true;
                    }

                    LogDebug("onStartInput remote-startInput bSkip=" + bSkip);
                    if(!bSkip) {
                        mStartInput = true;
                        boolean bPasswordType = false;
                        // Only the variation bits are compared. For example, inputType 0x81 (class
                        // text, password variation) masks to 0x80, which equals
                        // TYPE_TEXT_VARIATION_PASSWORD.
                        int nType = (ei.inputType & InputType.TYPE_MASK_VARIATION);
                        if(nType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                                || nType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                || nType == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                            bPasswordType = true;
                        int nImeOptions = ei.imeOptions;
                        int nInputType = ei.inputType;

                        Intent intent = new Intent(ACTION_EMU_IME_NOTICE);
                        intent.putExtra("noticeId", 1);
                        intent.putExtra("enable", mEnable);
                        intent.putExtra("startInput", mStartInput);
                        intent.putExtra("password", bPasswordType);
                        intent.putExtra("inputType", nInputType);
                        intent.putExtra("imeOptions", nImeOptions);
                        intent.putExtra("disableComposing", mDisableComposing);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // We are now going to initialize our state based on the type of
        // text being edited.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = mQwertyKeyboard;
                updateShiftKeyState(attribute);
                break;
                
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                // Numbers and dates default to the symbols keyboard, with
                // no extra features.
                mCurKeyboard = mSymbolsKeyboard;
                break;
                
            case InputType.TYPE_CLASS_PHONE:
                // Phones will also default to the symbols keyboard, though
                // often you will want to have a dedicated phone keyboard.
                mCurKeyboard = mSymbolsKeyboard;
                break;
                
            default:
                // For all unknown input types, default to the alphabetic
                // keyboard with no special features.
                mCurKeyboard = mQwertyKeyboard;
                updateShiftKeyState(attribute);
        }
        
        // Update the label on the enter key, depending on what the application
        // says it will do.
        mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
    }

    /**
     * Records the new state in both mEnable and mStartInput and broadcasts it. With no editor
     * info, it reports password false, input type 0 and IME options 0.
     */
    private void onInputStatus(boolean enable) {
        this.mEnable = enable;
        this.mStartInput = enable;
        boolean bPasswordType = false;
        int nImeOptions = 0;
        int nInputType = 0;
        try {
            EditorInfo ei = getCurrentInputEditorInfo();
            if(ei != null) {
                int nType = (ei.inputType & InputType.TYPE_MASK_VARIATION);
                if(nType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || nType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || nType == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                    bPasswordType = true;
                nImeOptions = ei.imeOptions;
                nInputType = ei.inputType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(ACTION_EMU_IME_NOTICE);
        intent.putExtra("noticeId", 1);
        intent.putExtra("enable", enable);
        intent.putExtra("startInput", mStartInput);
        intent.putExtra("password", bPasswordType);
        intent.putExtra("inputType", nInputType);
        intent.putExtra("imeOptions", nImeOptions);
        intent.putExtra("disableComposing", mDisableComposing);
        sendBroadcast(intent);
    }

    /**
     * Does nothing without a connection or editor info, or for an editor with TYPE_NULL and
     * IME_NULL, the same editors that are skipped for notices.
     */
    void doPerformAction(int actionId) {
        InputConnection cn = getCurrentInputConnection();
        EditorInfo ei = getCurrentInputEditorInfo();
        if(cn == null || ei == null
                || (ei.inputType == InputType.TYPE_NULL && ei.imeOptions == EditorInfo.IME_NULL)){
            return;
        }

        if (actionId == 8) {
            int action = EditorInfo.IME_ACTION_DONE;
            // Unlisted actions such as IME_ACTION_UNSPECIFIED keep the DONE default, as do NONE
            // and DONE.
            switch (ei.imeOptions&EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_GO:
                    action = EditorInfo.IME_ACTION_GO;
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    action = EditorInfo.IME_ACTION_NEXT;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    action = EditorInfo.IME_ACTION_SEARCH;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    action = EditorInfo.IME_ACTION_SEND;
                    break;
                case EditorInfo.IME_ACTION_PREVIOUS:
                    action = EditorInfo.IME_ACTION_PREVIOUS;
                    break;
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NONE:
                    action = EditorInfo.IME_ACTION_DONE;
                    break;
            }
            cn.performEditorAction(action);

            // Some editors only react to a send action, so follow up with one.
            if (action != EditorInfo.IME_ACTION_SEND
                    && action != EditorInfo.IME_ACTION_SEARCH
                    && action != EditorInfo.IME_ACTION_GO) {
                cn.performEditorAction(EditorInfo.IME_ACTION_SEND);
            }

        } else if (actionId == 9) {
            // Action 9 moves on only when the editor advertises NEXT; otherwise nothing is sent.
            if ((ei.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT)
                cn.performEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
    }

    void doComposing(String text) {
        InputConnection ic = getCurrentInputConnection();
        // The second argument places the cursor after the composing text.
        ic.setComposingText(text, 1);
        // The text strip is refreshed only when the candidate view exists and both show and
        // show_text are set.
        if(mCandidateView != null && mShowInputUI && mShowTextContent){
            InputConnection inputConnection = getCurrentInputConnection();
            if(inputConnection != null){
                showFieldText(inputConnection);
            }
        }
    }

    /**
     * Commits text. When it contains a backspace character or the token "#ENTER#", it is instead
     * replayed one char at a time: each backspace deletes one char before the cursor, and each
     * "#ENTER#" becomes an Enter key down/up pair.
     */
    void doCommit(String text) {
        InputConnection ic = getCurrentInputConnection();
        if(text.indexOf("\b") != -1 || text.indexOf("#ENTER#") != -1){
            // "#ENTER#" is first turned into a form feed so that it can be handled as a single
            // char. A literal form feed already in the text also becomes Enter, but only when this
            // branch is taken. For example, "ab\b#ENTER#" commits "a" and then "b", deletes one
            // char, and sends Enter.
            String text1 = text.replace("#ENTER#", "\f");
            for(int i=0;i<text1.length();i++){
                String substr = text1.substring(i, i+1);
                if(substr.equals("\b")){
                    ic.deleteSurroundingText(1, 0);
                }else if(substr.equals("\f")) {
                    long eventTime = SystemClock.uptimeMillis();
                    // The down and up events share the same down time, and FLAG_SOFT_KEYBOARD
                    // marks them as coming from a soft keyboard.
                    ic.sendKeyEvent(new KeyEvent(eventTime, eventTime,
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER,
                            0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                    ic.sendKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(),
                            KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER,
                            0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                }else{
                    ic.commitText(substr, 1);
                }
            }
        }else{
            getCurrentInputConnection().commitText(text, 1);
        }
        if(mCandidateView != null && mShowInputUI && mShowTextContent && ic != null){
            showFieldText(ic);
        }
    }

    /** Shows the field's whole text in the strip, unless the editor gives no text. */
    private void showFieldText(InputConnection ic) {
        // Reads at most 1024 chars on each side of the cursor, so a longer field shows only the
        // text around the cursor.
        CharSequence before = ic.getTextBeforeCursor(1024, 0);
        CharSequence after = ic.getTextAfterCursor(1024, 0);
        if (before != null && after != null) {
            mCandidateView.updateText(before.toString() + after.toString());
            setCandidatesViewShown(true);
        }
    }

    /**
     * Forwards directly to doCommit and adds no behavior of its own.
     */
    void SetText(String text) {
        doCommit(text);
    }

    void doFinishComposingText() {
        InputConnection ic = getCurrentInputConnection();
        if(ic != null)
            ic.finishComposingText();
    }

    void doSetComposingRegion(int start, int end) {
        InputConnection ic = getCurrentInputConnection();
        if(ic != null)
            ic.setComposingRegion(start, end);
    }

    Context getDisplayContext() {
        // From KitKat on, keyboards are built against the default display's context, so their
        // sizing follows that display; before KitKat the service itself is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return this;
        } else {
            WindowManager wm =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            return createDisplayContext(wm.getDefaultDisplay());
        }
    }

    /**
     * Main initialization of the input method component.
     */
    @Override public void onInitializeInterface() {
        Context displayContext = getDisplayContext();
        
        // On the first call there are no keyboards yet, so they are built without a width check,
        // and mLastDisplayWidth stays 0 until a later call compares widths. For example, a second
        // call with width 1080 rebuilds once and stores 1080, and a third call with 1080 returns
        // early.
        if (mQwertyKeyboard != null) {
            // Configuration changes can happen after the keyboard gets recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }
        mQwertyKeyboard = new LatinKeyboard(displayContext, R.xml.qwerty);
        mSymbolsKeyboard = new LatinKeyboard(displayContext, R.xml.symbols);
        mSymbolsShiftedKeyboard = new LatinKeyboard(displayContext, R.xml.symbols_shift);
    }

    /**
     * Called by the framework when your view for creating input needs to
     * be generated.
     */
    @Override public View onCreateInputView() {
        mInputView = (LatinKeyboardView) getLayoutInflater().inflate(
                R.layout.input, null);
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setKeyboard(mQwertyKeyboard);
        // The base method's result is returned rather than mInputView, so the inflated keyboard
        // appears only if onStartInputView installs it with setInputView.
        return super.onCreateInputView();
    }


    /**
     * Called by the framework when your view for showing candidates needs to
     * be generated, like {@link #onCreateInputView}.
     */
    @Override public View onCreateCandidatesView() {
        // The strip is created only if show is set when the framework asks for it; otherwise
        // mCandidateView stays null, and every strip refresh is skipped.
        if(mShowInputUI) {
            mCandidateView = new CandidateView(this);
            mCandidateView.setService(this);
            return mCandidateView;
        }
        return super.onCreateCandidatesView();
    }

    @Override public void onDisplayCompletions(CompletionInfo[] completions) {
    	super.onDisplayCompletions(completions);
    }

    /**
     * Returns true only for an Enter key in an editor that has a connection and is not TYPE_NULL,
     * when there is nothing before the cursor (checking up to 10 chars, with a null result treated
     * as empty) and nothing selected. For example, Enter at the start of an empty field is
     * reported as consumed.
     */
    private boolean skipEnter(int keyCode){
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            InputConnection ic = getCurrentInputConnection();
            if(ic == null) {
                return false;
            }
            EditorInfo ei = getCurrentInputEditorInfo();
            if(ei != null) {
                if(ei.inputType == InputType.TYPE_NULL) {
                    return false;
                }
            }

            CharSequence before = ic.getTextBeforeCursor(10, 0);
            CharSequence select = ic.getSelectedText(0);
            if ((before != null && before.length() > 0)) {
                return false;
            }

            if(select != null && select.length() > 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event){
        if (skipEnter(keyCode)) {
            // Returning true consumes the key, so neither the base class nor the strip refresh
            // sees it.
            return true;
        }
        boolean res = super.onKeyDown(keyCode, event);
        // After the base handling, the strip is refreshed only while the input view is shown, so
        // key events with no visible keyboard leave it unchanged.
        if(mCandidateView != null && mShowInputUI && mShowTextContent && isInputViewShown()){
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                showFieldText(ic);
            }
        }
        return res;
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event){
        boolean res = super.onKeyUp(keyCode, event);
        if(mCandidateView != null && mShowInputUI && mShowTextContent && isInputViewShown()){
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                showFieldText(ic);
            }
        }
        return res;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
    	super.onCurrentInputMethodSubtypeChanged(subtype);
    }
    
    @Override public void onUpdateSelection(int oldSelStart, int oldSelEnd,
        int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
    	super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
    }

    /**
     * Acts only while the letters keyboard is the one in the view. Caps lock forces shift on;
     * otherwise shift follows the cursor caps mode of the editor, for example at the start of a
     * sentence in a text field that asks for capitalization.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        if (attr != null 
                && mInputView != null && mQwertyKeyboard == mInputView.getKeyboard()) {
            int caps = 0;

            EditorInfo ei = getCurrentInputEditorInfo();

            // The caps mode is queried only for a non-TYPE_NULL editor, and it uses the attr
            // passed in rather than ei.
            if(ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
                caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }

            mInputView.setShifted(mCapsLock || caps != 0);
        }
    }

    /**
     * Sends a key press and release without timestamps, through two separate
     * getCurrentInputConnection calls.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }
    
 // Implementation of KeyboardViewListener

    @Override public void onKey(int primaryCode, int[] keyCodes) {
        // Separators are tested first, so a code that is a separator never reaches the
        // keyboard-switching checks below.
        if (isWordSeparator(primaryCode)) {
            sendKey(primaryCode);
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            // Close and language switch return early because they leave or replace the keyboard.
            handleClose();
            return;
        } else if (primaryCode == -101) {
            // language switch key
            handleLanguageSwitch();
            return;
        } else if (primaryCode == -100) {
            // options key: nothing to do
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE
                && mInputView != null) {
            Keyboard current = mInputView.getKeyboard();
            // Mode change toggles between letters and symbols; leaving either symbol layout
            // returns to letters, and entering symbols always starts unshifted.
            if (current == mSymbolsKeyboard || current == mSymbolsShiftedKeyboard) {
                current = mQwertyKeyboard;
                mInputView.setKeyboard(current);
            } else {
                current = mSymbolsKeyboard;
                mInputView.setKeyboard(current);
                current.setShifted(false);
            }
        } else {
            handleCharacter(primaryCode, keyCodes);
        }
    }

    @Override public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        // A cursor position of 0 places the cursor at the start of the committed text; the batch
        // edit makes the editor apply the commit as a single change.
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                // Digits are sent as key events. For example, '7' is 55 and '0' is 48, so 7 is
                // added to KEYCODE_0, which gives KEYCODE_7.
                if (keyCode >= '0' && keyCode <= '9') {
                    keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    // All other separators are committed as a single char rather than sent as key
                    // events.
                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                }
                break;
        }
    }

    private void handleBackspace() {
        keyDownUp(KeyEvent.KEYCODE_DEL);
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    private void handleShift() {
        if (mInputView == null) {
            return;
        }
        
        Keyboard currentKeyboard = mInputView.getKeyboard();
        // On letters, shift flips the shifted state, except that caps lock keeps it on. On
        // symbols, shift swaps to the shifted symbol layout and back, setting the shifted flag on
        // both layouts.
        if (mQwertyKeyboard == currentKeyboard) {
            // Alphabet keyboard
            checkToggleCapsLock();
            mInputView.setShifted(mCapsLock || !mInputView.isShifted());
        } else if (currentKeyboard == mSymbolsKeyboard) {
            mSymbolsKeyboard.setShifted(true);
            mInputView.setKeyboard(mSymbolsShiftedKeyboard);
            mSymbolsShiftedKeyboard.setShifted(true);
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            mSymbolsShiftedKeyboard.setShifted(false);
            mInputView.setKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
        }
    }
    
    /**
     * Uppercases only when the keyboard view is shown and shifted; with the view hidden, the code
     * is committed as it is.
     */
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        int outputCode = primaryCode;
        if (isInputViewShown()) {
            if (mInputView.isShifted()) {
                outputCode = Character.toUpperCase(primaryCode);
            }
        }
        getCurrentInputConnection().commitText(String.valueOf((char) outputCode), 1);
    }

    private void handleClose() {
        // The view's closing is called after the hide request, so open key previews are dismissed
        // as well.
        requestHideSelf(0);
        mInputView.closing();
    }
    
    /**
     * Returns null when the IME has no dialog or no window yet; that token is passed on to
     * switchToNextInputMethod.
     */
    private IBinder getToken() {
        final Dialog dialog = getWindow();
        if (dialog == null) {
            return null;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        return window.getAttributes().token;
    }

    private void handleLanguageSwitch() {
        // Passing false allows a switch to any enabled input method, not only to another subtype
        // of this one.
        mInputMethodManager.switchToNextInputMethod(getToken(), false /* onlyCurrentIme */);
    }
    
    /**
     * Two shift presses less than 800 ms apart toggle caps lock. For example, presses at 1000 and
     * 1500 toggle it, because 1800 is greater than 1500, and the stored time is reset to 0. A
     * third press at 1700 then only records 1700 instead of toggling back.
     */
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        if (mLastShiftTime + 800 > now) {
            mCapsLock = !mCapsLock;
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }
    
    private String getWordSeparators() {
        return mWordSeparators;
    }
    
    public boolean isWordSeparator(int code) {
        String separators = getWordSeparators();
        // The code is narrowed to a char and looked up in the word_separators resource string
        // loaded in onCreate.
        return separators.contains(String.valueOf((char)code));
    }

    @Override public void swipeRight() {
    }
    
    /**
     * A left swipe deletes one char, in the same way as the delete key.
     */
    @Override public void swipeLeft() {
        handleBackspace();
    }

    /**
     * A downward swipe hides the keyboard, in the same way as the cancel key.
     */
    @Override public void swipeDown() {
        handleClose();
    }

    @Override public void swipeUp() {
    }
    
    @Override public void onPress(int primaryCode) {
    }
    
    @Override public void onRelease(int primaryCode) {
    }
}
