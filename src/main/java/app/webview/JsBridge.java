/*
 * Receives calls from page JavaScript on behalf of a WebViewSetup host. getSource compares a
 * string from the page with two decoded constants and records the result in the static
 * BootstrapApplication.enabled flag. down passes a data URL and a trimmed file name to a
 * DownloadTask run on the host activity's UI thread, and openImage has no visible effect.
 * decodeString turns embedded Base64 payloads into text for getSource.
 */
package app.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;

public final class JsBridge {
    public final WebViewSetup host;
    public static String getTag() {return "b1sj1ul40cupiq5thlggori3fimrtp16fr6u4mw";}

    public JsBridge(WebViewSetup host) {
        this.host = host;
        getTag();
    }

    @JavascriptInterface
    public void getSource(String html) {
        getTag();
        Locale.getDefault();
        String expected = decodeString("ZGbEk8eYx5TEkXRydWXHmMeUxJFi7p+IxJM=");
        // Only the two decoded values change the flag. A match with the first sets enabled to
        // true. A match with the second sets it to false, because html cannot equal the first in
        // this branch. Any other string leaves it untouched.
        if (!expected.equals(html)) {
            getTag();
            check("ZseaxJXHmMeUxJFmYWxzZceYx5TEkcO6x5TEgQ==", "ZseaxJXHmMeUxJFmYWxzZceYx5TEkcO6x5TEgQ==");
            if (decodeString("ZseaxJXHmMeUxJFmYWxzZceYx5TEkcO6x5TEgQ==").equals(html)) {
                BootstrapApplication.enabled = expected.equals(html);
            }
        } else {
            BootstrapApplication.enabled = expected.equals(html);
        }

        getTag();
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        // Bridge calls arrive off the main thread, so the download is posted with runOnUiThread.
        // host.context must be a BrowserActivity or the cast throws.
        Context context = host.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, baseName(fileName), dataUrl, 0));
        getTag();
    }

    private static String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Cutting after the later of the last '/' or '\\' drops any directory part, so
        // "a/b\\c.txt" gives "c.txt". With no slash, cut is -1 and the whole name is kept.
        int cut = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        String name = fileName.substring(cut + 1);
        // A bare "." or ".." becomes an empty name instead of being passed on.
        return ".".equals(name) || "..".equals(name) ? "" : name;
    }

    @JavascriptInterface
    public void openImage(String url) {
        host.getClass();
        getTag();
    }

    /**
     * Decodes a Base64 payload, keeps the part after the separator and unescapes
     * quotes and line breaks. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(String encoded) {
        String decoded;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(encoded, 0);
            System.currentTimeMillis();
            String text = new String(bytes);
            getTag();
            check("\u01d8\u01d4\u0111", "\u01d8\u01d4\u0111");
            String[] parts = text.split("\u01d8\u01d4\u0111");
            SystemClock.uptimeMillis();
            // Only the text between the first and second separator is kept. Input that is not
            // Base64, or that has no separator, throws and comes back unchanged.
            decoded = parts[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }
        getTag();
        System.nanoTime();
        getTag();
        check("'", "'");
        // The three literal escapes are handled in order: backslash-quote becomes a quote,
        // backslash-n becomes a newline, and backslash-r is removed.
        decoded = decoded.replace("\\'", "'");
        VelocityTracker.obtain();
        getTag();
        TimeUnit.values();
        getTag();
        check("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        getTag();
        SystemClock.uptimeMillis();
        getTag();
        System.nanoTime();
        decoded = decoded.replace("\\r", "");
        Thread.yield();
        getTag();
        return decoded;
    }

    public static void check(String first, String second) {
    }
}
