/*
 * Checks InputService by playing both the system and the editor. setUp creates the service and
 * binds it to a wrapper around an EditText's connection, which passes edits through to the field
 * and records key events and editor actions. Each test writes the "input" config into a temporary
 * folder and waits past the re-read period before starting input. It then sends host broadcasts
 * and checks the field, the recorded keys and actions, or the notices. Every step idles the main
 * looper, so broadcasts and posted work finish before the asserts.
 */
package com.android.inputmethod.pinyin;

import static android.os.Looper.getMainLooper;
import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
import static android.view.inputmethod.EditorInfo.IME_ACTION_GO;
import static android.view.inputmethod.EditorInfo.IME_ACTION_NEXT;
import static android.view.inputmethod.EditorInfo.IME_ACTION_NONE;
import static android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH;
import static android.view.inputmethod.EditorInfo.IME_ACTION_SEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.AbstractInputMethodService.AbstractInputMethodImpl;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Process;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** InputService as the system starts it on a text field, driven by the host's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class InputServiceTest {

    /**
     * The editor's package; config lines name it either in full or by a prefix such as
     * "com.example".
     */
    private static final String PKG = "com.example.notes";
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * A new folder for each test; setUp points the "ldutils.config.dir" property at it, which is
     * where LdUtils.get_valid_config_path resolves "input".
     */
    @Rule public TemporaryFolder configDir = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every notice the IME broadcasts, in order of arrival; lastNotice reads the newest one.
     */
    private final List<Intent> notices = new ArrayList<>();
    /**
     * Key codes of ACTION_DOWN events the IME sent through the connection; these never reach the
     * field.
     */
    private final List<Integer> keys = new ArrayList<>();
    /**
     * Editor action ids the IME asked the editor to perform.
     */
    private final List<Integer> actions = new ArrayList<>();
    private InputService ime;
    private AbstractInputMethodImpl im;
    private EditText field;
    private InputConnection ic;
    /**
     * Set by a test to make both text reads return null from then on.
     */
    private boolean textLost; // the editor's connection gives no text (slow or gone)

    @Before
    public void setUp() {
        // Set before the service is created, so any config path built from the property points
        // into this test's folder.
        System.setProperty("ldutils.config.dir", configDir.getRoot().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INJECT_EVENTS"); // as the host (shell or system)
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                notices.add(intent);
            }
        }, new IntentFilter("android.intent.action.EMU_IME_NOTICE"));
        ime = Robolectric.setupService(InputService.class);
        im = (AbstractInputMethodImpl) ime.onCreateInputMethodInterface();
        field = new EditText(app);
        // the editor's side: edits go to the field, key events and editor actions are recorded
        ic = new InputConnectionWrapper(field.onCreateInputConnection(new EditorInfo()), false) {
            @Override public boolean sendKeyEvent(KeyEvent event) {
                // Only down events are recorded, so a down/up pair counts once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) keys.add(event.getKeyCode());
                return true;
            }
            @Override public boolean performEditorAction(int action) {
                // Returns add's result, which is always true, so the IME sees the action as
                // accepted.
                return actions.add(action);
            }
            @Override public CharSequence getTextBeforeCursor(int n, int flags) {
                return textLost ? null : super.getTextBeforeCursor(n, flags);
            }
            @Override public CharSequence getTextAfterCursor(int n, int flags) {
                return textLost ? null : super.getTextAfterCursor(n, flags);
            }
        };
        // Bound once per test; start and startInput reuse this connection with a new EditorInfo
        // each time.
        im.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
    }

    /** Writes the config file, lets the 3-second re-read pass, and starts input on the field. */
    private void start(String config, String pkg, int inputType, int imeOptions) throws Exception {
        Files.writeString(new File(configDir.getRoot(), "input").toPath(), config);
        // Four seconds passes the three-second re-read, so the file just written is in force when
        // input starts; configIsReadAgainAfterThreeSeconds checks the two-second case.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        startInput(pkg, inputType, imeOptions);
    }

    private void start(String config) throws Exception {
        start(config, PKG, TEXT, IME_ACTION_DONE);
    }

    private void startInput(String pkg, int inputType, int imeOptions) {
        EditorInfo info = new EditorInfo();
        info.packageName = pkg;
        info.inputType = inputType;
        info.imeOptions = imeOptions;
        im.startInput(ic, info);
        // Delivers the notices that starting input sends.
        shadowOf(getMainLooper()).idle();
    }

    /** What the system does to show the keyboard; here the window itself can't be shown. */
    private void show() {
        // Without a window token showWindow throws IllegalStateException. It is ignored because
        // the input views are built before that point, which is what find looks for.
        try {
            ime.showWindow(true);
        } catch (IllegalStateException windowTokenNotSet) {
        }
        shadowOf(getMainLooper()).idle();
    }

    private void act(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private void act(int actionId, String text) {
        act(new Intent("android.intent.action.EMU_IME_ACTION").putExtra("actionId", actionId)
                .putExtra("text", text));
    }

    private String text() {
        return field.getText().toString();
    }

    private Intent lastNotice() {
        return notices.get(notices.size() - 1);
    }

    private <T extends View> T find(Class<T> type) {
        // Searches the view tree of the IME's own dialog window.
        return find(type, ime.getWindow().getWindow().getDecorView());
    }

    /**
     * Depth-first in child order; it returns the first match, or null when there is none, which
     * the assertNull checks rely on.
     */
    private static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test is in the loop condition, so a plain View never enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(type, ((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private LatinKeyboardView keyboard() throws Exception {
        // A "show" line for PKG is what makes the keyboard appear;
        // packageWithoutConfigLineGetsNoKeyboard checks the case where no line matches.
        start(PKG + " show");
        show();
        return find(LatinKeyboardView.class);
    }

    /** Key presses as the keyboard view hands them to its listener. */
    private static void press(LatinKeyboardView view, int... codes) throws Exception {
        // The getter is not public, so it is reached by reflection; each code is passed as the
        // primary code and as the only entry of the codes array.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        for (int code : codes) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(view)).onKey(code, new int[] {code});
        }
    }

    /**
     * Reads the view's current keyboard, so it sees switches made by mode change or shift; it
     * returns null if no key has that primary code.
     */
    private static String label(LatinKeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) return key.label.toString();
        }
        return null;
    }

    /** A key press as the system hands it to the IME's session; true when the IME takes it. */
    private boolean keyDown(int keyCode) {
        // An array lets the lambda write the result; it stays false if the callback has not run by
        // the time dispatch returns.
        boolean[] handled = new boolean[1];
        ime.onCreateInputMethodSessionInterface().dispatchKeyEvent(0,
                new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), (seq, result) -> handled[0] = result);
        return handled[0];
    }

    // host actions

    @Test
    public void commitActionPutsTextIntoField() throws Exception {
        start("");
        // Action 2 commits its text at the cursor.
        act(2, "hello");
        assertEquals("hello", text());
    }

    @Test
    public void actionsFromSenderThatMayNotInjectInputAreIgnored() throws Exception {
        start("");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.INJECT_EVENTS");
        act(2, "hello");
        assertEquals("", text());
    }

    @Test
    public void commitDeletesOnBackspaceAndSendsEnterKey() throws Exception {
        start("");
        // "\b" deletes the character before it, so "ab\bc" leaves "ac"; "#ENTER#" becomes an Enter
        // key event, not text.
        act(2, "ab\bc#ENTER#");
        assertEquals("ac", text());
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER), keys);
    }

    @Test
    public void composingActionsSetFinishAndMoveTheRegion() throws Exception {
        start("");
        act(2, "hello ");
        // Action 1 sets composing text at the cursor, so after "hello " the span starts at 6.
        act(1, "ni");
        assertEquals("hello ni", text());
        assertEquals(6, BaseInputConnection.getComposingSpanStart(field.getText()));
        // Action 3 finishes composing, which leaves no span (-1) and the text unchanged.
        act(3, null);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
        // Action 4 marks [start, end) as composing without changing the text: here 0 to 5 covers
        // "hello".
        act(new Intent("android.intent.action.EMU_IME_ACTION").putExtra("actionId", 4)
                .putExtra("start", 0).putExtra("end", 5));
        assertEquals(0, BaseInputConnection.getComposingSpanStart(field.getText()));
        assertEquals(5, BaseInputConnection.getComposingSpanEnd(field.getText()));
        assertEquals("hello ni", text());
    }

    private List<Integer> performed(int imeOptions, int actionId) throws Exception {
        // Cleared before each call, since one test calls this several times on the same recorder.
        actions.clear();
        start("", PKG, TEXT, imeOptions);
        act(actionId, null);
        return new ArrayList<>(actions);
    }

    @Test
    public void editorActionIsFollowedBySendUnlessItSends() throws Exception {
        // Action 8 performs the editor's action and then SEND, unless that action is GO, SEARCH or
        // SEND; NONE is performed as DONE.
        assertEquals(List.of(IME_ACTION_GO), performed(IME_ACTION_GO, 8));
        assertEquals(List.of(IME_ACTION_SEARCH), performed(IME_ACTION_SEARCH, 8));
        assertEquals(List.of(IME_ACTION_SEND), performed(IME_ACTION_SEND, 8));
        assertEquals(List.of(IME_ACTION_NEXT, IME_ACTION_SEND), performed(IME_ACTION_NEXT, 8));
        assertEquals(List.of(IME_ACTION_DONE, IME_ACTION_SEND), performed(IME_ACTION_NONE, 8));
    }

    @Test
    public void nextFieldOnlyFromNextEditors() throws Exception {
        // Action 9 performs NEXT only when NEXT is the editor's action; otherwise nothing is
        // performed.
        assertEquals(List.of(IME_ACTION_NEXT), performed(IME_ACTION_NEXT, 9));
        assertEquals(List.of(), performed(IME_ACTION_GO, 9));
    }

    @Test
    public void actionsLeaveEditorWithoutTypeOrOptionsAlone() throws Exception {
        // With both input type and options at 0, action 8 performs nothing; adding DONE options to
        // the same type-0 editor brings back DONE followed by SEND.
        start("", PKG, 0, 0);
        act(8, null);
        assertEquals(List.of(), actions);
        startInput(PKG, 0, IME_ACTION_DONE);
        act(8, null);
        assertEquals(List.of(IME_ACTION_DONE, IME_ACTION_SEND), actions);
    }

    // input-state notices and per-app options

    @Test
    public void startingInputSendsNotice() throws Exception {
        // The notice that starting input sends carries the editor's type and options along with
        // false flags for a plain start.
        start("", PKG, TEXT, IME_ACTION_GO);
        Intent notice = lastNotice();
        assertEquals(1, notice.getIntExtra("noticeId", 0));
        assertTrue(notice.getBooleanExtra("startInput", false));
        assertFalse(notice.getBooleanExtra("enable", true));
        assertFalse(notice.getBooleanExtra("password", true));
        assertFalse(notice.getBooleanExtra("disableComposing", true));
        assertEquals(TEXT, notice.getIntExtra("inputType", 0));
        assertEquals(IME_ACTION_GO, notice.getIntExtra("imeOptions", 0));
    }

    @Test
    public void passwordEditorsAreReported() throws Exception {
        for (int variation : new int[] {InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD}) {
            // Each password variation is combined with the text class; after the loop, showing
            // also reports the last editor as a password one.
            start(PKG + " show", PKG, TEXT | variation, 0);
            assertTrue(lastNotice().getBooleanExtra("password", false));
        }
        show();
        assertTrue(lastNotice().getBooleanExtra("password", false));
    }

    @Test
    public void nullTypeEditorIsSkippedUnlessDisableSkip() throws Exception {
        // A type-0 editor causes no notices even with "show"; "disable_skip" on the matching line
        // makes it start as usual.
        start(PKG + " show", PKG, 0, 0);
        show();
        assertEquals(List.of(), notices);
        start("com.example show disable_skip", PKG, 0, 0);
        assertTrue(lastNotice().getBooleanExtra("startInput", false));
    }

    @Test
    public void enableByStartInputAndDisableComposingOptions() throws Exception {
        start("com.example enable_by_startinput disable_composing");
        assertTrue(lastNotice().getBooleanExtra("enable", false));
        assertTrue(lastNotice().getBooleanExtra("disableComposing", false));
    }

    @Test
    public void showingAndEndingInputSendNotices() throws Exception {
        start(PKG + " show");
        show();
        assertTrue(lastNotice().getBooleanExtra("enable", false));
        int sent = notices.size();
        // Starting input again sends an ending notice (startInput false) as the first new notice,
        // before the new start notice.
        startInput(PKG, TEXT, 0); // finishes the input before
        assertFalse(notices.get(sent).getBooleanExtra("startInput", true));
        // Unbinding and hiding the window each end input with a startInput=false notice.
        im.unbindInput();
        shadowOf(getMainLooper()).idle();
        assertFalse(lastNotice().getBooleanExtra("startInput", true));
        startInput(PKG, TEXT, 0);
        ime.hideWindow();
        shadowOf(getMainLooper()).idle();
        assertFalse(lastNotice().getBooleanExtra("startInput", true));
    }

    @Test
    public void firstLineNamingThePackageGivesItsOptions() throws Exception {
        // The blank line is skipped and "com.other" does not match; the "com.example" prefix line
        // comes first, so its options apply and PKG's own line is never used.
        start("com.other disable_composing\n\ncom.example enable_by_startinput\n" + PKG + " disable_composing");
        assertTrue(lastNotice().getBooleanExtra("enable", false));
        assertFalse(lastNotice().getBooleanExtra("disableComposing", true));
    }

    @Test
    public void configIsReadAgainAfterThreeSeconds() throws Exception {
        // The first start has already waited 4s. After the file is emptied, 2 more seconds still
        // give the old options, and 2 after that give the new ones.
        start("com.example disable_composing");
        Files.writeString(new File(configDir.getRoot(), "input").toPath(), "");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        startInput(PKG, TEXT, 0);
        assertTrue(lastNotice().getBooleanExtra("disableComposing", false));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        startInput(PKG, TEXT, 0);
        assertFalse(lastNotice().getBooleanExtra("disableComposing", true));
    }

    // on-screen keyboard

    @Test
    public void keysCommitCharactersAndSendSeparatorsAsKeys() throws Exception {
        LatinKeyboardView view = keyboard();
        // Letters and space are committed; '\n' and delete go out as Enter and DEL key events;
        // -101 and KEYCODE_CANCEL change neither the text nor the keys.
        press(view, 'h', 'i', ' ', '\n', Keyboard.KEYCODE_DELETE, -101, Keyboard.KEYCODE_CANCEL);
        assertEquals("hi ", text());
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL), keys);
    }

    @Test
    public void shiftLastsToSeparatorAndDoubleShiftLocksCaps() throws Exception {
        LatinKeyboardView view = keyboard();
        // One shift capitalizes letters up to the next separator ("A b"); two shifts lock caps
        // past the space ("C D").
        press(view, Keyboard.KEYCODE_SHIFT, 'a', ' ', 'b');
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(view, Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_SHIFT, 'c', ' ', 'd');
        assertEquals("A bC D", text());
    }

    @Test
    public void modeChangeAndShiftSwitchKeyboards() throws Exception {
        LatinKeyboardView view = keyboard();
        assertEquals("q", label(view, 'q'));
        // Mode change goes to symbols, and shift toggles between the two symbol pages. From the
        // first page, shift and then mode change return to letters.
        press(view, Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals("1", label(view, '1'));
        press(view, Keyboard.KEYCODE_SHIFT);
        assertEquals("~", label(view, '~'));
        press(view, Keyboard.KEYCODE_SHIFT);
        assertEquals("1", label(view, '1'));
        press(view, Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals("q", label(view, 'q'));
    }

    @Test
    public void enterKeyLabelFollowsEditorAction() throws Exception {
        LatinKeyboardView view = keyboard();
        int[] options = {IME_ACTION_GO, IME_ACTION_NEXT, IME_ACTION_SEARCH, IME_ACTION_SEND, IME_ACTION_NONE};
        String[] labels = {"Go", "Next", "Search", "Send", "Enter"};
        for (int i = 0; i < options.length; i++) {
            // Each start relabels Enter on the keyboard the view already shows.
            start(PKG + " show", PKG, TEXT, options[i]);
            assertEquals(labels[i], label(view, '\n'));
        }
    }

    // text strip

    @Test
    public void textStripShowsFieldTextAfterCommitComposingAndKey() throws Exception {
        // "show_text" makes the strip show the field's whole text.
        start(PKG + " show show_text");
        show();
        CandidateView strip = find(CandidateView.class);
        act(2, "hello");
        assertEquals("hello", strip.getText().toString());
        act(1, " wo");
        assertEquals("hello wo", strip.getText().toString());
        // An edit made directly in the field reaches the strip only after an event that the IME
        // handles, here a key press.
        field.getText().append('!');
        keyDown(KeyEvent.KEYCODE_A);
        assertEquals("hello wo!", strip.getText().toString());
        act(3, null);
        // With the cursor at 0, the ">" commit goes in front, and the strip still shows all of the
        // text.
        field.setSelection(0); // text after the cursor counts too
        act(2, ">");
        assertEquals(">hello wo!", strip.getText().toString());
    }

    @Test
    public void textStripKeepsItsTextWhenTheFieldCannotBeRead() throws Exception {
        start(PKG + " show show_text");
        show();
        act(2, "hi");
        // With reads returning null the strip keeps "hi", while key presses and scanned text still
        // reach the field.
        textLost = true;
        keyDown(KeyEvent.KEYCODE_A);
        scan("!");
        assertEquals("hi!", text());
        assertEquals("hi", find(CandidateView.class).getText().toString());
    }

    @Test
    public void textStripNeedsShowText() throws Exception {
        start(PKG + " show");
        show();
        act(2, "hello");
        // Without "show_text" the strip stays empty after a commit.
        assertEquals("", find(CandidateView.class).getText().toString());
    }

    // Enter on an empty field

    @Test
    public void enterOnEmptyFieldIsSwallowed() throws Exception {
        start("");
        // Enter on an empty text field is taken by the IME (true); once the field has text it
        // passes on (false).
        assertTrue(keyDown(KeyEvent.KEYCODE_ENTER));
        act(2, "a");
        assertFalse(keyDown(KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void enterPassesForNullTypeEditorAndSelection() throws Exception {
        // Enter passes for a null-type editor, and also when the whole text is selected.
        start("", PKG, InputType.TYPE_NULL, IME_ACTION_DONE);
        assertFalse(keyDown(KeyEvent.KEYCODE_ENTER));
        startInput(PKG, TEXT, IME_ACTION_DONE);
        field.setText("ab");
        field.setSelection(0, 2);
        assertFalse(keyDown(KeyEvent.KEYCODE_ENTER));
    }

    // game packages

    @Test
    public void gamePackagesGetTransparentFivePixelInputView() throws Exception {
        // For each listed package the input view is a Button of max height 5 with a fully
        // transparent background (color 0), and there is no keyboard view.
        for (String game : new String[] {"com.tencent.tmgp.pubgm", "com.rtsoft.growtopia"}) {
            start("", game, TEXT, IME_ACTION_DONE);
            show();
            Button view = find(Button.class);
            assertEquals(5, view.getMaxHeight());
            assertEquals(0, ((ColorDrawable) view.getBackground()).getColor());
            assertNull(find(LatinKeyboardView.class));
        }
    }

    @Test
    public void packageWithoutConfigLineGetsNoKeyboard() throws Exception {
        // A config line for another package gives neither the keyboard nor the button.
        start("com.other show");
        show();
        assertNull(find(LatinKeyboardView.class));
        assertNull(find(Button.class));
    }

    // barcode scan

    @Test
    public void scannerBroadcastPutsTextIntoField() throws Exception {
        start("");
        // The scanner broadcast commits its data extra into the field, like action 2.
        scan("12345");
        assertEquals("12345", text());
    }

    private void scan(String data) {
        act(new Intent("android.intent.idatachina.RFID.BARCODE.SCANINFO").putExtra("idatachina.SCAN_DATA", data));
    }
}
