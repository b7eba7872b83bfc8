/*
 * Dialog item listener for the X5 view's long-press image menu. It passes the tapped index and the
 * hit result's extra, the image address, to the choice logic that the system view's menu also
 * uses.
 */
package app.webview2;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.webview3.BrowserActivity;

/** The image menu of the X5 view: save, copy the address, open, cancel. */
public final class LongClickChoiceListener implements DialogInterface.OnClickListener {
    public final HitTestLongClickListener host;
    public final WebView.HitTestResult result;

    public LongClickChoiceListener(HitTestLongClickListener host, WebView.HitTestResult result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MenuChoiceListener.choose(dialog, which, (BrowserActivity) host.activity, result.getExtra());
    }
}
