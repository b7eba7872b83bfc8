/*
 * A platform WebView that claims each touch gesture for itself and lets the parent intercept only
 * moves whose touch began in the leftmost fifth of the screen. The constructor makes the view
 * clickable and registers a TouchListener as its view-level touch listener. dispatchTouchEvent
 * separately passes each event to an optional observer stored by setOnTouchListenerWebview.
 * Horizontal scroll queries are answered from the real scroll range, and the static decodeText
 * turns Base64-wrapped text into plain text.
 */
package app.webview.paged;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.tasks.TouchListener;
import app.webview2.LegacyHelper;
import app.webview3.BrowserActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PagedWebView extends WebView
{
    /**
     * Raw screen X of the latest ACTION_DOWN; ACTION_MOVE compares it with a fifth of the screen
     * width.
     */
    public float downX;
    /**
     * This is separate from the listener registered in the constructor. Setting it does not
     * replace that one, and its onTouch result is ignored.
     */
    public android.view.View.OnTouchListener touchListener;

    public PagedWebView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        this.setClickable(true);
        // Registered through the platform's view-level touch listener slot, which
        // dispatchTouchEvent's super call consults.
        this.setOnTouchListener(new TouchListener(2,this));

        marker();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeText(final String source)
    {
        String text;
        try
        {
            SystemClock.elapsedRealtime();
            byte[] decoded = Base64.decode(source, 0);
            Calendar.getInstance();
            text = new String(decoded);
            marker();
            System.nanoTime();
            final String payloadDelimiter = "\u01d8\u01d6\u0115";
            String[] split = text.split(payloadDelimiter);
            Looper.getMainLooper();
            // A missing delimiter leaves one element, so index 1 throws and the source comes back
            // unchanged. Text between the first and second delimiter is kept, so "a<d>b<d>c"
            // yields "b".
            text = split[1];
        }
        catch (Exception exception)
        {
            marker();
            return source;
        }
        TimeUnit.values();
        marker();
        System.nanoTime();
        marker();
        ignorePair("'", "'");
        final String apostrophe = "\\'";
        final String escapedApostrophe = apostrophe;
        // Backslash-apostrophe becomes an apostrophe before newline handling, so it\'s becomes
        // it's.
        text = text.replace(escapedApostrophe, "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        ignorePair("\\n", "\\n");
        marker();
        Calendar.getInstance();
        text = text.replace("\\n", "\n");
        marker();
        Thread.yield();
        marker();
        Locale.getDefault();
        // Literal backslash-r pairs are dropped entirely rather than converted.
        text = text.replace("\\r", "");
        System.currentTimeMillis();
        marker();
        return text;
    }

    public static String marker()
    {
        return "tiy_ms1ed7lrhqeyv";
    }

    public static void ignorePair(String ignoredEscaped, String ignoredEscapedAgain)
    {
    }

    public void setWebViewPage(BrowserActivity activity)
    {
        marker();
    }

    public void setOnTouchListenerWebview(android.view.View.OnTouchListener listener)
    {
        this.touchListener = listener;
        marker();
    }

    public void setParent(int parent)
    {
        marker();
    }


    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop)
    {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        marker();
    }

    @Override
    public final boolean canScrollHorizontally(int direction)
    {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // Zero range means nothing to scroll in either direction.
        if (range == 0) return false;
        // With range 300, offset 299 already counts as the right end, and offset 0 blocks leftward
        // scrolling.
        return (direction < 0) ? (offset > 0) : (offset < (range - 1));
    }

    @Override
    public final void dispatchDraw(Canvas canvas) 
    {
        super.dispatchDraw(canvas);
        marker();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        // Each event begins with parent interception barred; only a move that began near the left
        // edge lifts it.
        this.requestDisallowInterceptTouchEvent(true);

        if (this.touchListener != null) this.touchListener.onTouch(this, event);

        // Unmasked getAction, so multi-touch pointer events fall through both cases.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                downX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                // touches that started near the left edge may be intercepted by the parent
                float slop = 1.0f * LegacyHelper.screenWidth / 5;
                // With screenWidth 720 the threshold is 144. A touch that went down at x=50 lets
                // the parent take the gesture, while one at x=400 keeps it here.
                boolean allowScroll = downX < slop;
                this.requestDisallowInterceptTouchEvent(!allowScroll);
                break;
        }

        // Whether the event is consumed is decided by super alone.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

}
