/*
 * Click listener for the download panel's buttons, with the button's role picked by the code fixed
 * at construction; other codes do nothing.
 */
package app.controls;

import android.view.View;

import app.R;
import app.util.ToastUtil;
import app.webview3.BrowserActivity;
import download.DefaultsHolder;

/** The download panel's buttons: code 1 is help, code 2 cancels the running download. */
public final class ControlClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int code;

    public ControlClickListener(BrowserActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        switch (code) {
            case 1:
                ToastUtil.show(activity, activity.getString(R.string.download_help));
                return;
            case 2:
                // Stops the shared download instance first, then resets the controls as ResultTask
                // code 7 does: the panel is hidden, confirm is enabled and cancel is disabled.
                DefaultsHolder.instance.stopAll();
                activity.downloadPanel.setVisibility(View.GONE);
                activity.confirmButton.setEnabled(true);
                activity.cancelButton.setEnabled(false);
                return;
            default:
        }
    }
}
