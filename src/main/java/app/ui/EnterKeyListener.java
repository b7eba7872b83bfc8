/*
 * Loads the text of the activity's URL field when Enter is pressed, and carries its own copy of
 * the string-decoding helper.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.webview3.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {

    public final BrowserActivity controller;

    public EnterKeyListener(BrowserActivity controller) {
        this.controller = controller;
        emptyString();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acting only on key-down keeps the matching key-up from loading twice; returning false
        // leaves the event to the field as well.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            controller.loadUrl(
                    controller.urlInput.getText().toString()
            );
        }
        return false;
    }

    // Decodes an obfuscated string literal; returns the input unchanged when it cannot be decoded.
    public static String decodeLabel(String value) {
        // Unlike BrowserWebClient.decodeText, this also turns escaped single quotes into plain
        // ones; bad Base64 and short splits reach the catch.
        try {
            String decoded = new String(
                    Base64.decode(value, 0)
            ).split("")[1]
                    .replace("\\'", "'")
                    .replace("", "\n")
                    .replace("", "");
            emptyString();
            return decoded;
        } catch (Exception ignored) {
            emptyString();
            return value;
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void doNothing(String left, String right) {
    }
}
