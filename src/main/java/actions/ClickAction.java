/*
 * Click listener for the scanner screen, doing one of two jobs picked by the code fixed at
 * construction: code 0 asks for any image through the content picker under request code 100, code
 * 1 switches the flash, and other codes do nothing.
 */
package actions;

import android.content.Intent;
import android.view.View;

import app.webview3.core.scanner.activity.ScanActivity;

public final class ClickAction implements View.OnClickListener
{
    public final ScanActivity activity;
    public final int code;

    public ClickAction(ScanActivity activity, int code)
    {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View view)
    {
        switch (this.code)
        {
            case 0:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                this.activity.startActivityForResult(intent, 100);
                break;
            case 1:
                // The flag is flipped before the call, so toggleFlash runs with flashOn already
                // holding the new value.
                this.activity.flashOn = !this.activity.flashOn;
                this.activity.toggleFlash();
                break;
            default:
                // the status text: the screen gives its click nothing to do
                break;
        }
    }
}
