/*
 * Dialog button listener that answers a system WebView JavaScript dialog; the tapped button is
 * ignored, and the code chosen at construction decides the answer.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Answers the system view's JavaScript alert (1 OK, 0 Cancel) or confirm (3 OK, 2 Cancel). */
public final class DialogResultListener implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int code;

    public DialogResultListener(JsResult result, int code) {
        this.result = result;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Answering releases the page's script, which waits until confirm or cancel is called.
        if (code == 1 || code == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
