/*
 * Reacts to focus changes in a way picked by a mode fixed at construction. Mode 0 uses reflection
 * to read the focus listener stored inside a SearchView and passes the event on to it. Other modes
 * act on a BrowserActivity: gaining focus may clear the URL field, and losing focus fills it with
 * the active page's title, shortened, then hides the soft keyboard. decodeLabel turns encoded
 * constants into text, including the service name used to fetch the input method manager.
 */
package app.tasks;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;
import app.webview.paged.ExtendedWebView;

/**
 * In mode 0, forwards focus changes to a SearchView's own focus listener. Any other mode treats
 * the source as a BrowserActivity and switches the URL field between editing and showing the page
 * title.
 */
public final class TitleFocusListener implements View.OnFocusChangeListener {
    /**
     * Only 0 has its own behaviour; every other value takes the BrowserActivity branch.
     */
    public final int mode;
    /**
     * A SearchView in mode 0, otherwise a BrowserActivity; the type is checked only by the cast in
     * onFocusChange.
     */
    public final KeyEvent.Callback source;

    public TitleFocusListener(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.source = callback;
        placeholderTag();
    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void noOpTrace(String candidate, String expected) {
    }

    /**
     * Returns the same constant on each call; all callers discard it.
     */
    public static String placeholderTag() {
        return "shkf6vlgro5yksi";
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeLabel(String raw) {
        String delimited;
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into
            // returning raw unchanged.
            byte[] decodedChars = Base64.decode(raw, 0);
            System.nanoTime();
            String content = new String(decodedChars);
            placeholderTag();
            SystemClock.elapsedRealtime();
            String delimiter = "a\u016b\u010d";
            // The delimiter is used as a regex but has no metacharacters. Only the segment after
            // the first delimiter is kept; with no delimiter, or nothing after it, segments[1]
            // throws and raw is returned.
            String[] segments = content.split(delimiter);
            TimeUnit.values();
            delimited = segments[1];
        } catch (Exception failure) {
            placeholderTag();
            return raw;
        }

        Thread.currentThread();
        placeholderTag();

        noOpTrace("\\'", "\\'");
        placeholderTag();

        noOpTrace("'", "'");
        // Same fixed order as elsewhere: escaped quotes first, then escaped newlines, then escaped
        // carriage returns are dropped.
        delimited = delimited.replace("\\'", "'");

        Locale.getDefault();
        placeholderTag();
        TimeUnit.values();

        placeholderTag();
        noOpTrace("\n", "\n");
        delimited = delimited.replace("\\n", "\n");

        ViewConfiguration.getLongPressTimeout();
        placeholderTag();
        Thread.yield();

        placeholderTag();
        noOpTrace("", "");
        // Removing rather than converting backslash-r turns an escaped CR LF pair into one line
        // break.
        delimited = delimited.replace("\\r", "");

        Thread.currentThread();
        placeholderTag();
        return delimited;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        switch (this.mode) {
            case 0:
                SearchView searchView = (SearchView) this.source;
                View.OnFocusChangeListener changeListener;
                try { // the SearchView keeps this field package-private
                    // The field is looked up by name on every focus change. If the field is absent
                    // or unreadable, the catch leaves the listener null and the event is dropped.
                    java.lang.reflect.Field field = SearchView.class.getDeclaredField("mOnQueryTextFocusChangeListener");
                    field.setAccessible(true);
                    // field.get yields null when no listener was set, a case the null check below
                    // also handles.
                    changeListener = (View.OnFocusChangeListener) field.get(searchView);
                } catch (ReflectiveOperationException e) {
                    changeListener = null;
                }
                if (changeListener != null) {
                    // The SearchView itself, not the focused child view, is passed as the source
                    // of the event.
                    changeListener.onFocusChange(searchView, focused);
                }
                placeholderTag();
                return;
            default:
                BrowserActivity activity = (BrowserActivity) this.source;
                // With no current container, nothing happens on either focus gain or focus loss.
                ViewGroup activeContainer = activity.currentView;
                if (activeContainer != null) {
                    if (focused) {
                        boolean hasPageUrl;
                        // An ExtendedWebView container means x5WebView is the active engine; any
                        // other container is treated as systemWebView.
                        if (activeContainer instanceof ExtendedWebView) {
                            hasPageUrl = activity.x5WebView.getUrl() != null;
                        } else {
                            hasPageUrl = activity.systemWebView.getUrl() != null;
                        }

                        // The field is cleared for typing only when the active page has a URL;
                        // otherwise the existing text stays.
                        if (hasPageUrl) {
                            activity.urlInput.setText("");
                            placeholderTag();
                            System.currentTimeMillis();
                        }
                    } else {
                        String title;
                        if (activeContainer instanceof ExtendedWebView) {
                            title = activity.x5WebView.getTitle();
                        } else {
                            title = activity.systemWebView.getTitle();
                        }

                        // Long titles are cut to 14 characters
                        if (title != null && title.length() > 14) {
                            // Example: a 20-character title keeps its first 14 characters plus
                            // "...", 17 characters in all. A title of exactly 14 characters, or a
                            // null title, goes to setText unchanged.
                            String maxTitle = String.valueOf(title.subSequence(0, 14));

                            placeholderTag();
                            noOpTrace("...", "...");
                            title = maxTitle + "...";

                            activity.urlInput.setText(title);
                        } else {
                            activity.urlInput.setText(title);
                        }
                        placeholderTag();

                        // The service name is decoded from a constant, and the result is cast to
                        // InputMethodManager.
                        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Base64StringDecoder.decodeBase64Segment(
                                decodeLabel(
                                        "YcO5xI1hxavEjVlzZVl4SXZIbU1PNnhJTnBibkIxZEY5dFpYUm9iMlRIbU1PNnhJTm03cCtJeElzPWHFq8SNw7xixI8="
                                )
                        ));
                        Thread.currentThread();

                        // Flag 0 hides the keyboard without conditions, using the window token of
                        // the view that lost focus.
                        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                placeholderTag();
        }
    }
}
