/*
 * Dialog button listener for the X5 view's location prompt.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Allows the page's origin to use the location. */
public final class GeolocationListener implements DialogInterface.OnClickListener {

    public final WebChromeHandler handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationListener(WebChromeHandler handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Grants the origin and asks for the grant to be kept beyond the current page, so later
        // requests from that origin need no prompt.
        callback.invoke(origin, true, true);
    }
}
