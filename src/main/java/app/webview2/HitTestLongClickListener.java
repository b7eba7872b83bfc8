/*
 * Handles a long press on a web view: it checks storage permission through the browser activity,
 * then asks the view what was under the press, and only image hits go further. For an image hit it
 * shows a single-choice dialog with four labelled options, but only while the application-wide
 * enabled flag is set, and it prepares the browser configuration first. A LongClickChoiceListener
 * built from this listener and the hit result handles the chosen option. A static helper recovers
 * text from a Base64 payload split on a fixed separator and turns escaped quotes, newlines and
 * carriage returns back into plain text.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.R;
import app.config.BrowserConfig;
import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;
import app.webview.paged.ExtendedWebView;

// Implementation of the long click listener
public final class HitTestLongClickListener implements View.OnLongClickListener {

    /**
     * Stored as Activity but cast back to BrowserActivity on every long press, so that cast holds
     * only because the constructor takes a BrowserActivity.
     */
    public final Activity activity;
    /**
     * Gives the hit-test result on each long press.
     */
    public final WebView webView;


    public HitTestLongClickListener(BrowserActivity browserActivity, ExtendedWebView extendedWebView) {
        activity = browserActivity;
        webView = extendedWebView;
        padding();
    }

    public static void ignore(String first, String second) {
    }

    public static String padding() {
        return "hjln4po_gyfvn5fa9qnwfqy2ib7p5lwoqdft0k4ysuba_";
    }

    // Decodes the Base64 input and keeps the part after the separator; returns the input unchanged if that fails.
    public static String decodeBase64Text(String strR) {
        String base64 = strR;
        String text;
        try {
            Calendar.getInstance();
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which
            // lands in the catch and returns the original string.
            byte[] binary = Base64.decode(base64, Base64.DEFAULT);
            Thread.currentThread();
            String decoded = new String(binary);
            padding();
            System.currentTimeMillis();
            // Only the second piece is kept; if the separator is absent, parts has length 1 and
            // parts[1] throws, so the original input is returned instead.
            String[] parts = decoded.split("\u01dc\u00f9\u0105");
            System.currentTimeMillis();
            text = parts[1];
        } catch (Exception e) {
            padding();
            return base64;
        }
        Runtime.getRuntime();
        padding();
        Collections.emptyList();
        padding();
        ViewConfiguration.getPressedStateDuration();
        // The three replacements run in a fixed order: backslash-quote becomes a quote, literal
        // backslash-n becomes a newline, and literal backslash-r is dropped; for example
        // it\'s\r\nok becomes it's, a line break, then ok.
        text = text.replace("\\'", "'");
        Thread.yield();
        padding();
        ViewConfiguration.getLongPressTimeout();
        padding();
        ignore("\n", "\n");
        text = text.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        padding();
        Runtime.getRuntime();
        padding();
        ignore("", "");
        text = text.replace("\\r", "");
        padding();
        return text;
    }

    @Override
    public final boolean onLongClick(View v) {

        // Returning false leaves the press unconsumed, so the view's default long-press handling
        // still runs when permission is missing.
        if (!((BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }

            final WebView.HitTestResult result = webView.getHitTestResult();
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // With the flag off the press is still reported as consumed, so an image hit gets
                // neither the dialog nor default handling.
                if (!BootstrapApplication.enabled) {
                    return true;
                }
                BrowserConfig.prepare(activity);
                // The order of these four labels sets the indices the choice listener receives,
                // and index 0 starts out selected.
                String[] options = new String[]{activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7),activity.getString(R.string.ai)};
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(options, 0, new LongClickChoiceListener(this, result))
                        .create();
                dialog.setCancelable(true);
                dialog.setTitle(activity.getString(R.string.b6));
                dialog.show();
                return true;
            }
            // Any non-image hit, such as a link or plain text, is left to default handling.
            return false;

    }

}
