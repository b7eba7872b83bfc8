/*
 * Runs the scan loop from the main looper. The constructor starts a CameraWorker, starts the
 * preview and asks for a first frame. Each decode_failed reply asks for one more frame, so only
 * one frame is out at a time. A decode_succeeded reply sets state to 2 and passes the text to the
 * activity, and no further frame is requested.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.main.R;
import app.webview2.CameraCallback;
import camera.CameraHolder;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

// On the main thread: starts the decoding worker and the preview, and feeds the worker one frame at a time.
public final class CameraThread extends Handler
{
    public final CameraCallback activity;
    public final CameraWorker worker;
    public int state;

    public CameraThread(CameraCallback activity, Collection<BarcodeFormat> formats, String charset)
    {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.worker = new CameraWorker(this, formats, charset);
        this.worker.start();
        // 1 while scanning; handleMessage sets 2 once a code has been decoded.
        this.state = 1;
        CameraHolder.holder.startPreview();
        requestFrame();
    }

    private void requestFrame()
    {
        try
        {
            // Blocks until the worker has built its handler; before that worker.handler is null
            // and onPreviewFrame would drop the frame.
            this.worker.ready.await();
        }
        catch (InterruptedException ignored) {}
        CameraHolder.holder.requestFrame(this.worker.handler, CameraWorker.DECODE);
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == R.attr.decode_succeeded)
        {
            this.state = 2;
            this.activity.handleDecode((String) message.obj);
        }
        else if (message.what == R.attr.decode_failed)
        {
            requestFrame();
        }
    }
}
