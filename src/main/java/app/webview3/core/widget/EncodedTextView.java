/*
 * A custom view on BaseView that adds no behaviour beyond construction, plus a static helper that
 * Base64-decodes a string, keeps the piece after a delimiter and unescapes apostrophes, newlines
 * and carriage returns, returning the input unchanged if decoding or splitting fails.
 */
package app.webview3.core.widget;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;

import app.tasks.BaseView;

import java.util.Calendar;
import java.util.Collections;

public class EncodedTextView extends BaseView
{
    public EncodedTextView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        marker();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeText(final String source)
    {
        String text;
        try
        {
            Parcel.obtain();
            byte[] decoded = Base64.decode(source, 0);
            VelocityTracker.obtain();
            text = new String(decoded);
            marker();
            ignorePair("\u00fce\u0113", "\u00fce\u0113");
            final String payloadDelimiter = "\u00fce\u0113";
            // String.split treats its argument as a regular expression.
            String[] split = text.split(payloadDelimiter);
            System.nanoTime();
            // Fewer than two pieces makes index 1 throw, so the source is returned. Input
            // "a<d>b<d>c" keeps only "b".
            text = split[1];
        }
        catch (Exception exception)
        {
            marker();
            return source;
        }
        System.currentTimeMillis();
        marker();
        ignorePair("\\'", "\\'");
        final String apostrophe = "'";
        final String escapedApostrophe = "\\" + apostrophe;
        marker();
        Calendar.getInstance();
        // The backslash-apostrophe pair becomes an apostrophe, so it\'s becomes it's.
        text = text.replace(escapedApostrophe, apostrophe);
        System.currentTimeMillis();
        marker();
        ignorePair("\\n", "\\n");
        marker();
        Thread.yield();
        text = text.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        ignorePair("\\r", "\\r");
        marker();
        android.content.res.Resources.getSystem();
        // Carriage-return escapes are removed rather than converted, after newlines have been
        // handled.
        text = text.replace("\\r", "");
        Collections.emptyList();
        marker();
        return text;
    }

    public static String marker()
    {
        return "omch2mhjgvrpy13y58v_fa7hmhlcmzhlgt74urax7xzv";
    }

    public static void ignorePair(String ignoredEscaped, String ignoredEscapedAgain)
    {
    }

}
