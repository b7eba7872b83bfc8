/*
 * A web view on the com.tencent.smtt.sdk WebView that makes its inner view clickable and routes
 * that view's touches to a TouchListener, which subclasses such as ExtendedWebView inherit. The
 * static decodeText Base64-decodes a string, keeps the segment after a delimiter and unescapes it,
 * falling back to the input on any failure.
 */
package app.webview3.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.tasks.TouchListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TencentWebView extends WebView
{
    @SuppressLint("SetJavaScriptEnabled")
    public TencentWebView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        // This SDK view exposes its real view through getView, so clickability and the touch
        // listener are set there.
        this.getView().setClickable(true);
        this.getView().setOnTouchListener(new TouchListener(3, this));
        marker();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeText(final String source)
    {
        String text;
        try
        {
            TimeUnit.values();
            byte[] decoded = Base64.decode(source, 0);
            ViewConfiguration.getLongPressTimeout();
            text = new String(decoded);
            marker();
            ignorePair("\u016ba\u0113", "\u016ba\u0113");
            final String payloadDelimiter = "\u016ba\u0113";
            // split treats the delimiter as a regular expression.
            String[] split = text.split(payloadDelimiter);
            Calendar.getInstance();
            // Without the delimiter, index 1 throws and the source is returned unchanged.
            // Otherwise only the text between the first and second occurrence survives, so
            // "a<d>b<d>c" gives "b".
            text = split[1];
        }
        catch (Exception exception)
        {
            marker();
            return source;
        }
        Calendar.getInstance();
        marker();
        ignorePair("\\'", "\\'");
        final String apostrophe = "'";
        final String escapedApostrophe = "\\" + apostrophe;
        marker();
        ignorePair("'", "'");
        // Apostrophes are unescaped first, so it\'s becomes it's before newline handling.
        text = text.replace(escapedApostrophe, apostrophe);
        System.currentTimeMillis();
        marker();
        android.content.res.Resources.getSystem();
        marker();
        System.currentTimeMillis();
        text = text.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        marker();
        TimeUnit.values();
        marker();
        ViewConfiguration.getLongPressTimeout();
        // Literal backslash-r pairs are removed last rather than turned into carriage returns.
        text = text.replace("\\r", "");
        Looper.getMainLooper();
        marker();
        return text;
    }

    public static String marker()
    {
        return "aehz65n4zg296ly_s4t3mrwl5m8o1fxcmplmo";
    }

    public static void ignorePair(String ignoredEscaped, String ignoredEscapedAgain)
    {
    }

}
