/*
 * Thread that, once started, waits 1.5 seconds off the main thread and then posts the popup's
 * dismiss to the main looper, where window calls must run.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses the popup menu shortly after it was shown. */
public final class PopupDismissTask extends Thread {

    public final PopupWindow popup;

    public PopupDismissTask(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
