/*
 * Runnable that does one of two jobs on the object it was given, picked by its code. Code 7
 * reaches a BrowserActivity through a DownloadListener's holders and resets its download controls,
 * the same reset the panel's cancel button makes. Code 12 decodes a QR code from the scanner
 * screen's picked image, then hands back either the text or a not-found toast on the main thread.
 * Any other code does nothing.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.main.R;
import app.ui.DownloadListener;
import app.util.ToastUtil;
import app.webview3.BrowserActivity;
import app.webview3.core.scanner.activity.ScanActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

// The project's own Runnable (not androidx's): what it does depends on its code.
public final class ResultTask implements Runnable
{
    public final int code;
    public final Object target;

    public ResultTask(int code, Object target)
    {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (this.code)
        {
            case 7:
            {
                BrowserActivity activity = (BrowserActivity) ((DownloadListener) target).holder.holder;
                activity.downloadPanel.setVisibility(View.GONE);
                activity.confirmButton.setEnabled(true);
                activity.cancelButton.setEnabled(false);
                break;
            }
            case 12:
            {
                // on the background runner: decode the picked image, then answer on the main thread
                final ScanActivity activity = (ScanActivity) target;
                // Stays null unless every step succeeds: a file that fails to decode gives a null
                // bitmap whose getWidth throws, and a picture with no QR code makes the reader
                // throw, so both end in the not-found toast.
                String text = null;
                try
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(activity.imagePath);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // One int per pixel in row order with stride width, so a 640x480 image needs
                    // 307200 entries.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                }
                catch (Exception ignored) {}
                final String result = text;
                // The dialog and the toast are UI, so they are touched only after the hop back to
                // the main thread.
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    if (result != null)
                        activity.handleDecode(result);
                    else
                        ToastUtil.show(activity, activity.getString(R.string.scan_not_found));
                });
                break;
            }
        }
    }
}
