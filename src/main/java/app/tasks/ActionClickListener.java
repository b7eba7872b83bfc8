/*
 * Routes a click to one of several actions, chosen by the integer code fixed at construction. Code
 * 0 runs an ActionHandle. Code 1 hands a prebuilt menu item to a window callback. Code 2 builds
 * and starts a DownloadItem for a URL and flips a BrowserActivity's buttons. Every other code
 * copies an EditText's text to the clipboard and shows a short toast. The two Object fields carry
 * whatever each code needs, and onClick casts them back, so the constructor arguments and the code
 * must agree. Service names and messages come from string constants passed through decodeSegment
 * and then Base64StringDecoder.decodeBase64Segment.
 */
package app.tasks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import action.ActionHandle;
import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;
import download.Defaults;
import download.DefaultsHolder;
import download.DownloadItem;
import menu.SimpleMenuItem;
import app.ui.DownloadListener;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and never changes after construction.
     */
    public final int action;
    /**
     * Per-code payload: ActionHandle for 0, SimpleMenuItem for 1, URL String for 2, Activity for
     * all other codes.
     */
    public final Object target;
    /**
     * Per-code context: NavigationHost for 1, BrowserActivity for 2, EditText for all other codes;
     * case 0 never reads it.
     */
    public final Object holder;

    /**
     * Sets up the default branch: code 3 is not listed in onClick, so it falls through to the
     * clipboard copy, using the activity for the clipboard service and the EditText for the text.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.action = 3;
        this.target = activity;
        this.holder = editText;
        unusedMarker();
    }

    /**
     * The caller must pass objects that match the casts in onClick. Code 0 needs an ActionHandle
     * target. Code 2 needs a String URL target and a BrowserActivity callback. Any other code
     * except 1 needs an Activity target and an EditText callback.
     */
    public ActionClickListener(KeyEvent.Callback callback, Object target, int action) {
        this.action = action;
        this.holder = callback;
        this.target = target;
        unusedMarker();
    }

    /**
     * Builds code 1. callback.anchorView must be non-null here, because its context is read at
     * construction; the menu item is created once, so every click sends the same item instance.
     */
    public ActionClickListener(NavigationHost callback) {
        this.action = 1;
        this.holder = callback;
        this.target = new SimpleMenuItem(callback.anchorView.getContext(), callback.title);
        unusedMarker();
    }

    /**
     * Empty body, so its arguments are discarded and calls to it change no result.
     */
    public static void noOpLog(String unused, String relay) {
    }

    /**
     * Returns the same constant on each call; every call site in this class discards the result.
     */
    public static String unusedMarker() {
        return "rhe79_79kyyd5gwrbuczj5q00gz7mcw2rtpz5c28";
    }

    // Base64-decodes the input, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeSegment(String input) {
        String decoded;
        try {
            VelocityTracker.obtain();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            byte[] byteArray = Base64.decode(input, 0);
            // The bytes become text in the platform default charset.
            String data = new String(byteArray);
            unusedMarker();
            noOpLog("c\u01d6\u0101", "c\u01d6\u0101");
            // split takes a regex, but the marker has no metacharacters, so it matches literally;
            // for decoded text "A<marker>B<marker>C" only "B" survives.
            String[] parts = data.split("c\u01d6\u0101");
            // With no marker, or nothing after it (trailing empty parts are dropped by split), the
            // array has one element; the ArrayIndexOutOfBoundsException is caught and the raw
            // input is returned.
            decoded = parts[1];
        } catch (Exception e) {
            unusedMarker();
            return input;
        }

        System.currentTimeMillis();
        unusedMarker();

        Collections.emptyList();
        unusedMarker();

        noOpLog("'", "'");

        // Unescaping runs in a fixed order: backslash-quote becomes a quote, then backslash-n
        // becomes a newline, then backslash-r is deleted. For example, it\'s\r\n ends as it's
        // followed by one newline.
        String tempResult = decoded.replace("\\'", "'");
        unusedMarker();

        Looper.getMainLooper();
        unusedMarker();
        TimeUnit.values();
        tempResult = tempResult.replace("\\n", "\n");
        unusedMarker();

        noOpLog("\\r", "\\r");
        unusedMarker();
        noOpLog("", "");

        // Carriage-return escapes are removed rather than converted, so an escaped CR LF pair
        // collapses to a single line break.
        tempResult = tempResult.replace("\\r", "");
        System.currentTimeMillis();
        unusedMarker();
        return tempResult;
    }

    @Override
    public final void onClick(View view) {
        // Each case casts target and holder to the types its constructor promised, so a mismatched
        // pair fails with ClassCastException at click time, not at construction.
        switch (this.action) {
            // Only target is used; holder is ignored for this code.
            case 0:
                ((ActionHandle) this.target).perform();
                unusedMarker();
                return;
            case 1:
                // The callback and the menuReady flag are read on each click, so a click made
                // while the callback is null or the menu is not ready is dropped silently.
                NavigationHost navigationHost = (NavigationHost) this.holder;
                Window.Callback windowCallback = navigationHost.windowCallback;
                if (windowCallback != null && navigationHost.menuReady) {
                    // Feature id 0 is sent along with the item built in the constructor.
                    windowCallback.onMenuItemSelected(0, (SimpleMenuItem) this.target);
                }
                unusedMarker();
                return;
            case 2:
                // DefaultsHolder.instance must already be set: getClass on it throws
                // NullPointerException otherwise, before any download is built.
                Defaults defaults = DefaultsHolder.instance;
                String url = (String) this.target;
                defaults.getClass();
                // Each click builds a fresh item from the URL held in target.
                DownloadItem item = new DownloadItem(url);
                unusedMarker();
                Looper.getMainLooper();
                // The file name takes two decoding passes: decodeSegment strips the wrapper and
                // unescapes, then decodeBase64Segment is applied to that result.
                item.fileName = Base64StringDecoder.decodeBase64Segment(
                        decodeSegment(
                                "w7zFq8SDY8eWxIF4NXhteEkzSG1NTzZ4SU12YzJSallYSmtMMUJwWTNSMWNtVnp4NWpEdXNTRFplNmZpTVNQY8eWxIHDvGTEgw=="

                        )
                );
                // Settings applied before start: automatic start, no extra headers, a 300-second
                // timeout and a buffer size of 400 in the item's config options.
                item.autoStart = true;
                item.headers = null;
                item.timeoutSeconds = 300;
                item.config.options.bufferSize = 400;
                // The listener is constructed with this handler, so it gets the same target and
                // holder.
                item.listener = new DownloadListener(this);
                // A paused item is not started. An IllegalStateException with a decoded message is
                // thrown instead and propagates out of onClick.
                if (item.paused) {
                    unusedMarker();
                    noOpLog("ZmTEhWPHlsSBWldYRWo4ZVl3N3JFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzdIbU1PNnhJUEhtTVdyeEpFPWPHlsSBxatjxIU=","ZmTEhWPHlsSBWldYRWo4ZVl3N3JFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzdIbU1PNnhJUEhtTVdyeEpFPWPHlsSBxatjxIU=");
                    String message = Base64StringDecoder.decodeBase64Segment(
                            decodeSegment(
                                    "ZmTEhWPHlsSBWldYRWo4ZVl3N3JFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzdIbU1PNnhJUEhtTVdyeEpFPWPHlsSBxatjxIU="
                            )
                    );
                    throw new IllegalStateException(message);
                } else {
                    // start runs before the holder cast, so a holder that is not a BrowserActivity
                    // fails only after the download has begun.
                    item.start();
                    BrowserActivity activity = (BrowserActivity) this.holder;
                    // Disabling confirm and enabling cancel means the confirm button stays
                    // disabled until some code enables it again.
                    activity.confirmButton.setEnabled(false);
                    activity.cancelButton.setEnabled(true);
                    unusedMarker();
                    return;
                }
            default:
                // Reached for code 3 and for any code without its own case.
                Activity host = (Activity) this.target;
                unusedMarker();
                noOpLog("w7zHmsSHY8eWxIF4NWJIbk1TUng1akR1c1NEWTJ4cGNHSnZZWEpreDVqRHVzU0R3N3JIbHNTVGPHlsSBx5pkxIc=",
                        "w7zHmsSHY8eWxIF4NWJIbk1TUng1akR1c1NEWTJ4cGNHSnZZWEpreDVqRHVzU0R3N3JIbHNTVGPHlsSBx5pkxIc=");
                // The service name is decoded at run time, and the result is cast to
                // ClipboardManager, so the lookup must return a clipboard manager or the cast
                // fails.
                String serviceName = Base64StringDecoder.decodeBase64Segment(
                    decodeSegment("w7zHmsSHY8eWxIF4NWJIbk1TUng1akR1c1NEWTJ4cGNHSnZZWEpreDVqRHVzU0R3N3JIbHNTVGPHlsSBx5pkxIc=")
                );
                ClipboardManager clipboardManager = (ClipboardManager) host.getSystemService(serviceName);
                EditText edit = (EditText) this.holder;
                // The same text serves as the clip's label and its content; getText is read at
                // click time, so the current contents of the field are copied.
                ClipData clip = ClipData.newPlainText(edit.getText(), edit.getText());
                clipboardManager.setPrimaryClip(clip);
                unusedMarker();

                Thread.currentThread();
                // Shows a short toast with decoded text; this runs on the click thread, which owns
                // a Looper as Toast requires.
                Toast.makeText(
                        host,
                        Base64StringDecoder.decodeBase64Segment(
                                decodeSegment("xatmxIljx5bEgVkrNmZpTVNUeDVqRHVzU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL3g1akR1c1NEWTJURWxRPT1jx5bEgcO87p+IxIk=")
                        ),
                        Toast.LENGTH_SHORT
                ).show();
                unusedMarker();
        }
    }
}
