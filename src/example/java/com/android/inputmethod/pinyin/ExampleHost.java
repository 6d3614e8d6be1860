/*
 * Runs the IME against a field inside one Robolectric test, driven from standard input. main puts
 * the target package in a system property and runs the single test method through JUnitCore. run
 * registers a receiver that appends each notice to a shared StringBuilder. It creates the service,
 * binds it to an EditText's connection and starts input. For every input line it broadcasts one
 * intent and idles the main looper so that the IME and the receiver both run before the field text
 * and the collected notices are printed and the buffer is cleared.
 */
package com.android.inputmethod.pinyin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.AbstractInputMethodService;
import android.os.Bundle;
import android.os.Process;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for InputService under Robolectric: binds it to a text field of the app package
 * given as the first argument and starts input there, then reads lines from standard input:
 * "<actionId> [text]" (or "4 <start> <end>") sends the host's EMU_IME_ACTION broadcast, "scan <text>"
 * the scanner's broadcast. After each line it prints the field's text and the notices the IME sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        // JUnitCore creates the test instance itself and passes it no arguments, so the package
        // reaches run only through this property; with no argument the same package the tests use
        // is taken.
        System.setProperty("example.package", args.length > 0 ? args[0] : "com.example.notes");
        // Prints the trace of the first failure and exits with status 1; the loop never reaches a
        // second failure.
        for (Failure failure : new JUnitCore().run(ExampleHost.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the host (shell or system) may inject input, which the IME asks of its senders
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INJECT_EVENTS");
        // Shared by the receiver and the loop below; the receiver runs on the main looper during
        // idle(), so each print shows exactly the notices from the last step.
        StringBuilder notices = new StringBuilder();
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                notices.append("notice:");
                // Each extra becomes " key=value" in the Bundle's key order, all on one "notice:"
                // line per broadcast.
                for (String key : extras.keySet()) {
                    notices.append(' ').append(key).append('=').append(extras.get(key));
                }
                notices.append('\n');
            }
        }, new IntentFilter("android.intent.action.EMU_IME_NOTICE"));

        InputService ime = Robolectric.setupService(InputService.class);
        EditText field = new EditText(app);
        EditorInfo editorInfo = new EditorInfo();
        // The field fills editorInfo with its own input type and options; the package is set
        // afterwards and is the one the IME is told it is editing for.
        InputConnection ic = field.onCreateInputConnection(editorInfo);
        editorInfo.packageName = System.getProperty("example.package");
        AbstractInputMethodService.AbstractInputMethodImpl im =
                (AbstractInputMethodService.AbstractInputMethodImpl) ime.onCreateInputMethodInterface();
        // Binding comes before startInput, as the service needs a connection to act on; the
        // binding uses this process's own uid and pid.
        im.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
        im.startInput(ic, editorInfo);
        // Runs the work that startInput posted, so the notices from starting are printed before
        // the first line is read.
        shadowOf(getMainLooper()).idle();
        System.out.print(notices);
        notices.setLength(0);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A limit of 2 keeps the spaces inside the text, so "2 hello world" gives action 2
            // with text "hello world"; a line with no space gives empty text.
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            Intent intent;
            if (words[0].equals("scan")) {
                intent = new Intent("android.intent.idatachina.RFID.BARCODE.SCANINFO")
                        .putExtra("idatachina.SCAN_DATA", rest);
            } else {
                intent = new Intent("android.intent.action.EMU_IME_ACTION")
                        .putExtra("actionId", Integer.parseInt(words[0])).putExtra("text", rest);
                // For action 4 the text holds the region, so "4 0 5" sends start 0 and end 5 (and
                // text "0 5"); fewer than two numbers throws and ends the run.
                if (words[0].equals("4")) {
                    String[] region = rest.split(" ");
                    intent.putExtra("start", Integer.parseInt(region[0]))
                            .putExtra("end", Integer.parseInt(region[1]));
                }
            }
            app.sendBroadcast(intent);
            // Idling delivers the broadcast to the IME and any notice it sends back before the
            // field is read.
            shadowOf(getMainLooper()).idle();
            System.out.println("field: " + field.getText());
            System.out.print(notices);
            notices.setLength(0);
        }
    }
}
