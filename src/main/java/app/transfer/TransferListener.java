package app.transfer;

import android.view.Window;

import app.webview3.BrowserActivity;
import download.DownloadItem;

/** The text zoom both engines share, the page colour on the status bar, and a download's listener. */
public abstract class TransferListener {

    public static int textZoom = 100;

    public static void applyPageColor(BrowserActivity activity, int pixel) {
        Window window = activity.getWindow();
        window.setStatusBarColor(pixel);
    }

    public abstract void onStart();

    public abstract void onComplete(DownloadItem item);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onCancel();

    public abstract void onError();

    public abstract void onProgress(DownloadItem item, int current, int total);

    public abstract void onFinish();
}
