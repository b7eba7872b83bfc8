package app.webview;

import android.content.DialogInterface;

/** Code 0: the geolocation prompt's deny button; closes the prompt without granting the origin. */
public final class UiThreadTask implements DialogInterface.OnClickListener {

    public final int code;
    public final WebChromeHandler handler;

    public UiThreadTask(int code, WebChromeHandler handler) {
        this.code = code;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
