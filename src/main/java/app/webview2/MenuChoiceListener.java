package app.webview2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.webview3.BrowserActivity;

/** The image menu of the system view: save, copy the address, open, cancel. */
public final class MenuChoiceListener implements DialogInterface.OnClickListener {
    public final HitTestMenuListener host;
    public final WebView.HitTestResult result;

    public MenuChoiceListener(HitTestMenuListener host, WebView.HitTestResult result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        choose(dialog, which, (BrowserActivity) host.activity, result.getExtra());
    }

    /** Acts on the menu's choice for the image at url; the X5 view's menu shares it. */
    static void choose(DialogInterface dialog, int which, BrowserActivity activity, String url) {
        switch (which) {
            case 0:
                LegacyHelper.showControls(activity, url);
                break;
            case 1:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                break;
            case 2:
                activity.loadUrl(url);
                break;
            default:
        }
        dialog.dismiss();
    }
}
