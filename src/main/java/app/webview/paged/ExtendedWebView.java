/*
 * A web view built on TencentWebView that claims each touch gesture for itself and releases it to
 * the parent only for moves whose touch began in the leftmost fifth of the screen. Each event
 * first goes to an optional observer listener, then to normal dispatch. Horizontal scroll queries
 * are answered from the content's scroll range. The static decodeText2 helper turns Base64-wrapped
 * text into plain text, falling back to the input.
 */
package app.webview.paged;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.webview2.LegacyHelper;
import app.webview3.BrowserActivity;
import app.webview3.core.widget.TencentWebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ExtendedWebView extends TencentWebView
{

    /**
     * Raw screen X of the latest ACTION_DOWN; later ACTION_MOVE events compare it against the edge
     * threshold.
     */
    public float downX;
    /**
     * Stored by setOnTouchListenerWebview and not registered with the view itself. It is called
     * for every event in dispatchTouchEvent, and its return value is ignored, so it can observe
     * events but not consume them.
     */
    public android.view.View.OnTouchListener touchListener;

    public ExtendedWebView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        marker2();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeText2(final String source)
    {
        String text;
        try
        {
            TimeUnit.values();
            byte[] decoded = Base64.decode(source, 0);
            text = new String(decoded);
            marker2();
            Runtime.getRuntime();
            final String payloadDelimiter = "f\ue7c8\u0101";
            String[] split = text.split(payloadDelimiter);
            Collections.emptyList();
            // With no delimiter present, split yields one element and index 1 throws, so the catch
            // returns the source unchanged. Invalid Base64 takes the same path. Only the piece
            // between the first and second delimiter is kept: "a<d>b<d>c" gives "b".
            text = split[1];
        }
        catch (Exception exception)
        {
            marker2();
            return source;
        }
        Executors.defaultThreadFactory();
        marker2();
        marker2();
        ignorePair2("'", "'");
        final String apostrophe = "\\'";
        final String escapedApostrophe = apostrophe;
        // Unescaping order is apostrophes, then newlines, then carriage returns. For example, text
        // holding it\'s\n becomes it's followed by a real line break.
        text = text.replace(escapedApostrophe, "'");
        Parcel.obtain();
        marker2();
        ignorePair2("\\n", "\\n");
        marker2();
        ignorePair2("\n", "\n");
        text = text.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker2();
        TimeUnit.values();
        marker2();
        ignorePair2("", "");
        // A literal backslash-r pair is deleted rather than turned into a carriage return.
        text = text.replace("\\r", "");
        Calendar.getInstance();
        marker2();
        return text;
    }

    public static String marker2()
    {
        return "silpulw9l9wa4aadd8cxt6yydpzjvk0kznyjvztiwt";
    }

    public static void ignorePair2(String ignoredEscaped, String ignoredEscapedAgain)
    {
    }

    public void setWebViewPage(BrowserActivity activity)
    {
        marker2();
    }

    public void setOnTouchListenerWebview(android.view.View.OnTouchListener listener)
    {
        this.touchListener = listener;
        marker2();
    }

    public void setParent(int parent)
    {
        marker2();
    }


    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        marker2();
    }

    @Override
    public final boolean canScrollHorizontally(int direction)
    {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // A range of zero means the content fits the view, so neither direction can scroll.
        if (range == 0) return false;
        // The last pixel counts as the end. With range 500, offset 499 reports false for rightward
        // scrolling, and offset 0 reports false for leftward scrolling.
        return (direction < 0) ? (offset > 0) : (offset < (range - 1));
    }

    @Override
    public final void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        marker2();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every event starts with the parent barred from intercepting, and only ACTION_MOVE may
        // lift that again.
        this.requestDisallowInterceptTouchEvent(true);

        if (this.touchListener != null) this.touchListener.onTouch(this, event);

        // getAction is not masked, so secondary-pointer down and up events match neither case.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                downX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                // touches that started near the left edge may be intercepted by the parent
                float slop = 1.0f * LegacyHelper.screenWidth / 5;
                // With screenWidth 1080 the threshold is 216. A touch that went down at x=100 lets
                // the parent intercept, while one at x=500 stays with this view.
                boolean allowScroll = downX < slop;
                this.requestDisallowInterceptTouchEvent(!allowScroll);
                break;
        }

        // The result comes from super alone, so neither the listener nor the intercept choice
        // changes whether the event counts as consumed.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

}
