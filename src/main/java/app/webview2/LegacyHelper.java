/*
 * Holds static state and helpers shared by the browser activity, and is never instantiated. It
 * keeps a parameter map, created on first use, that holds the first value stored for each key. It
 * also has two label arrays filled once when the class loads, a message helper that picks the
 * UI-thread path or a Toast, and a routine that wires up and immediately triggers the download
 * panel's confirm action. Every label is built by passing a string through decodeBase64Text and
 * then Base64StringDecoder.decode, so any failure in that chain surfaces when the class first
 * initializes.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.controls.ControlClickListener;
import app.tasks.ActionClickListener;
import app.tasks.TaskRunner;
import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;

public abstract class LegacyHelper {

    /**
     * Stays null until the first putParam call creates it.
     */
    public static HashMap params;
    public static int screenWidth = 0;

    /**
     * Stores only the first value seen for a key; a later call with the same key returns early
     * even if its value differs, and a null value also claims the key.
     */
    public static void putParam(String key, String value) {
        if (params == null) {
            params = new HashMap();
        }
        if (params.containsKey(key)) {
            padding();
            return;
        }
        if (value != null) {
            padding();
            ignore("=", "=");
            // A value containing = is reduced to the text after the first =, with double quotes
            // and ] removed; for example width="320"] splits into width and "320"], which becomes
            // 320.
            if (value.contains("=")) {
                String[] result = value.split("=");
                // When fewer than two pieces remain, such as for abc= whose trailing empty piece
                // split drops, nothing is stored and the key stays free for a later call.
                if (result != null && (result.length >= 2)) {
                    String part = result[1];
                    padding();
                    ignore("\"", "\"");
                    padding();
                    ignore("", "");
                    value = part.replace("\"", "");
                    padding();
                    value = value.replace("]", "");
                    params.put(key, value);
                }
            } else {
                params.put(key, value);
            }
        } else {
            // A null value is mapped explicitly, so containsKey then returns true and blocks any
            // later value for this key.
            params.put(key, value);
        }
        padding();
    }

    /**
     * Five strings assigned once by the static initializer and never reassigned.
     */
    public static final String[] labelsA;

    /**
     * Eighteen strings assigned once by the static initializer.
     */
    public static final String[] labelsB;

    static {
        padding();
        // Entries 3 and 4 are decoded before entries 0 to 2 and placed afterwards. If
        // Base64StringDecoder.decode throws anywhere in this block, class initialization fails and
        // every later use of LegacyHelper throws as well.
        String[] first = new String[5];
        String fourth = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        SystemClock.uptimeMillis();
        String fifth = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ViewConfiguration.getPressedStateDuration();
        first[0] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        first[1] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ignore("",
                "");
        first[2] = Base64StringDecoder.decode(decodeBase64Text(""));
        first[3] = fourth;
        first[4] = fifth;
        labelsA = first;
        padding();
        ignore("",
                "");
        // Indices 0 to 17 are each filled exactly once, in ascending order.
        String[] second = new String[18];
        second[0] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ignore("",
                "");
        second[1] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Thread.yield();
        second[2] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ignore("",
                "");
        second[3] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ignore("",
                "");
        second[4] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ignore("",
                "");
        second[5] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Locale.getDefault();
        second[6] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ViewConfiguration.getLongPressTimeout();
        second[7] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Collections.emptySet();
        second[8] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Locale.getDefault();
        second[9] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        System.nanoTime();
        second[10] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        VelocityTracker.obtain();
        second[11] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Runtime.getRuntime();
        second[12] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        TimeUnit.values();
        second[13] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        ignore("",
                "");
        second[14] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Thread.currentThread();
        second[15] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        System.nanoTime();
        second[16] = Base64StringDecoder.decode(decodeBase64Text(""));
        padding();
        Runtime.getRuntime();
        second[17] = Base64StringDecoder.decode(decodeBase64Text(""));
        labelsB = second;
        padding();
    }

    /**
     * When given an Activity, the message goes through a TaskRunner posted to its UI thread with
     * the constant 13. Any other context gets a long Toast shown directly, so such callers must be
     * on a thread that has a Looper.
     */
    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            ((Activity)context).runOnUiThread(new TaskRunner(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        padding();
    }

    /**
     * Casts the context to BrowserActivity, so any other context throws ClassCastException. The
     * panel is made visible, the confirm button gets an ActionClickListener for targetUrl, and
     * performClick then runs that listener at once without a user tap. The help and cancel buttons
     * receive ControlClickListener with 1 and 2 only after that click.
     */
    public static void showControls(Context context, String targetUrl) {
        BrowserActivity browserActivity = ((BrowserActivity) context);
        browserActivity.downloadPanel.setVisibility(View.VISIBLE);
        browserActivity.confirmButton.setOnClickListener(new ActionClickListener(browserActivity, targetUrl, 2));
        browserActivity.confirmButton.performClick();

        browserActivity.helpButton.setOnClickListener(new ControlClickListener(browserActivity, 1));
        browserActivity.cancelButton.setOnClickListener(new ControlClickListener(browserActivity, 2));
        padding();
    }

    public static String padding() {
        return "";
    }

    // Decodes the Base64 input and keeps the part after the separator; returns the input unchanged if that fails.
    public static String decodeBase64Text(String raw) {
        String text;
        try {
            System.currentTimeMillis();
            // Invalid Base64 throws here, and the catch hands back the raw input.
            byte[] binary = Base64.decode(raw, Base64.DEFAULT);
            Thread.currentThread();
            String decoded = new String(binary);
            padding();
            ViewConfiguration.getPressedStateDuration();
            text = decoded.split("")[1];
        } catch (Exception exception) {
            padding();
            return raw;
        }
        ViewConfiguration.getPressedStateDuration();
        padding();
        ignore("\\'", "\\'");
        padding();
        ignore("'", "'");
        // Escaped single quotes are turned into plain quotes before the other replacements run.
        text = text.replace("\\'", "'");
        Thread.currentThread();
        padding();
        ignore("", "");
        padding();
        ignore("\n", "\n");
        text = text.replace("", "\n");
        Resources.getSystem();
        padding();
        SystemClock.uptimeMillis();
        padding();
        ignore("", "");
        text = text.replace("", "");
        VelocityTracker.obtain();
        padding();
        return text;
    }

    public static void ignore(String first, String second) {
    }
}
