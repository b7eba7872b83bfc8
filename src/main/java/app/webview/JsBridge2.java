/*
 * Exposes methods that page JavaScript can call on the web view, plus a static helper that unpacks
 * encoded strings. WebViewController creates an instance with itself as host. down uses the host's
 * context, which must be a BrowserActivity, to run a download task on the UI thread. getSource
 * compares a caller-supplied key against two decoded constants and may set the shared
 * BootstrapApplication.enabled flag.
 */
package app.webview;

import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Locale;
import java.util.concurrent.Executors;

import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;

public final class JsBridge2 {
    public final WebViewController host;

    public JsBridge2(WebViewController controller) {
        this.host = controller;
        getBuildTag();
    }

    // Decodes a Base64 field and returns the unescaped part after the delimiter
    public static String decodeField(String encoded) {
        String result;
        try {
            Thread.currentThread();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged. The bytes become a String in the
            // platform default charset.
            byte[] bytes = Base64.decode(encoded, 0);
            System.nanoTime();
            String decoded = new String(bytes);
            getBuildTag();
            traceEvent("\u01d4\u00fc\u010f", "\u01d4\u00fc\u010f");
            String[] parts = decoded.split("\u01d4\u00fc\u010f");
            ViewConfiguration.getPressedStateDuration();
            // Needs at least two parts after the split; a decoded string without the delimiter
            // throws ArrayIndexOutOfBoundsException, and the caught path returns the original
            // encoded text.
            result = parts[1];
        } catch (Exception e) {
            getBuildTag();
            return encoded; // fallback
        }
        ViewConfiguration.getPressedStateDuration();
        getBuildTag();
        ViewConfiguration.getPressedStateDuration();
        getBuildTag();
        Locale.getDefault();
        // Unescapes in this order: a backslash-quote becomes a quote, a literal backslash-n
        // becomes a real newline, and a literal backslash-r is dropped.
        String unquoted = result.replace("\\'", "'");
        getBuildTag();
        traceEvent("\\n", "\\n");
        getBuildTag();
        SystemClock.uptimeMillis();
        String withNewlines = unquoted.replace("\\n", "\n");
        getBuildTag();
        traceEvent("\\r", "\\r");
        getBuildTag();
        ViewConfiguration.getPressedStateDuration();
        String cleaned = withNewlines.replace("\\r", "");
        Executors.defaultThreadFactory();
        getBuildTag();
        return cleaned;
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        Context context = host.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, fileName, dataUrl, 1));
        getBuildTag();
    }

    @JavascriptInterface
    public void openImage(String src) {
        getBuildTag();
    }


    @JavascriptInterface
    public void getSource(String key) {
        getBuildTag();
        Parcel.obtain();

        String trueKey = decodeField("ZsO6xI/HlMO8xI90cnVlx5TDvMSPx5rHlsSR");

        // Three outcomes: a key equal to the first constant sets enabled to true, a key equal to
        // the second constant sets it to false because trueKey.equals(key) is false there, and any
        // other key leaves the flag as it was.
        if (!trueKey.equals(key)) {
            getBuildTag();
            traceEvent("x5ZmxJHHlMO8xI9mYWxzZceUw7zEj2bun4jEkw==", "x5ZmxJHHlMO8xI9mYWxzZceUw7zEj2bun4jEkw==");

            if (decodeField("x5ZmxJHHlMO8xI9mYWxzZceUw7zEj2bun4jEkw==").equals(key)) {
                BootstrapApplication.enabled = trueKey.equals(key);
            }

        } else {
            BootstrapApplication.enabled = trueKey.equals(key);
        }

        getBuildTag();
    }

    public static String getBuildTag() {
        return "o_1p6j6nfck7kx4";
    }

    public static void traceEvent(String tag, String contextName) {
    }

}
