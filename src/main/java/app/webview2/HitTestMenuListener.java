/*
 * Handles long presses on the platform WebView wrapped by PagedWebView. When storage permission is
 * granted and the press hits an image, it offers four labelled actions in a cancelable dialog, and
 * a MenuChoiceListener given this listener and the hit result carries out the chosen action. The
 * dialog appears only while the application-wide enabled flag is set. A static helper turns a
 * Base64 payload into text by keeping what follows a fixed separator and unescaping quote, newline
 * and carriage-return sequences.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Collections;

import app.browser.R;
import app.config.BrowserConfig;
import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;
import app.webview.paged.PagedWebView;

public final class HitTestMenuListener implements View.OnLongClickListener {

    /**
     * Cast to BrowserActivity on each press; the constructor's parameter type keeps that cast
     * valid.
     */
    public final Activity activity;
    public final WebView webView;


    public HitTestMenuListener(BrowserActivity browserActivity, PagedWebView pagedWebView) {
        activity = browserActivity;
        webView = pagedWebView;
        padding();
    }

    // Decodes the Base64 input and keeps the part after the separator; returns the input unchanged if that fails.
    public static String decodeBase64Text(String strR) {
        String text;
        try {
            // Invalid Base64 throws here and the catch returns strR unchanged.
            byte[] decodeBase64 = Base64.decode(strR, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(decodeBase64);
            padding();
            ignore("\u01dc\u00fc\u0107", "\u01dc\u00fc\u0107");
            // parts[1] needs the separator to be present; without it the index is out of range and
            // the catch returns the input as given.
            String[] parts = decoded.split("\u01dc\u00fc\u0107");
            SystemClock.uptimeMillis();
            text = parts[1];
        } catch (Exception e) {
            padding();
            return strR;
        }
        System.nanoTime();
        padding();
        padding();
        ignore("'", "'");
        // The unescaping runs in order: backslash-quote to quote, literal backslash-n to newline,
        // then literal backslash-r removed, so a\r\nb ends as a, a line break, b.
        text = text.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        padding();
        VelocityTracker.obtain();
        padding();
        ignore("\n", "\n");
        text = text.replace("\\n", "\n");
        Collections.emptyList();
        padding();
        ignore("\\r", "\\r");
        padding();
        ignore("", "");
        text = text.replace("\\r", "");
        Thread.currentThread();
        padding();
        return text;
    }

    public static void ignore(String first, String second) {
    }

    public static String padding() {
        return "uls3_kecy7yb_90g_53deyazau7bnlybclfg_7a8e2yjibs9j";
    }


    @Override

    public final boolean onLongClick(View v) {

        // Returning false here lets the default long-press behaviour run, because the press is not
        // consumed.
        if (!((BrowserActivity) activity).checkStoragePermission()) {

            return false;

        }

        final WebView.HitTestResult result = webView.getHitTestResult();

        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // When disabled, image presses are still consumed, which suppresses both the dialog
            // and any default handling.
            if (!BootstrapApplication.enabled) {

                return true;

            }


            BrowserConfig.prepare(activity);

            // Option positions become the indices passed to MenuChoiceListener; the dialog opens
            // with index 0 checked.
            String[] options = new String[]{activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7),activity.getString(R.string.ai)};

            AlertDialog dialog = new AlertDialog.Builder(activity)

                    .setSingleChoiceItems(options, 0, new MenuChoiceListener(this, result))

                    .create();

            dialog.setCancelable(true);

            dialog.setTitle(activity.getString(R.string.b6));

            dialog.show();

            return true;

        }

    // Anything other than an image hit is left unconsumed.
    return false;

    }

}
