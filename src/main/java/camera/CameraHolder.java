/*
 * Wraps one shared android.hardware.Camera and hands single preview frames to a Handler.
 * bindSurface opens the camera on first use and attaches the preview surface, startPreview comes
 * next, and requestFrame then registers a one-shot callback that posts the next frame to the given
 * handler and clears itself. The camera field is static, so every instance works on the same
 * device, and the last delivered frame is also recorded in bufferState.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// The camera and its preview: one per process.
public final class CameraHolder
{
    /**
     * CameraThread reaches the preview only through this static, so it must be set before a
     * CameraThread is built.
     */
    public static CameraHolder holder;
    public static Camera camera;

    public final Context context;
    public boolean previewing;
    public boolean keepCallback;
    public final PreviewState previewState = new PreviewState();
    public final BufferState bufferState = new BufferState();

    public CameraHolder(Context context)
    {
        this.context = context;
    }

    public void bindSurface(SurfaceHolder surfaceHolder) throws IOException
    {
        // Opens the default camera only while none is open, so a later call reuses it and just
        // rebinds the surface.
        if (camera == null)
            camera = Camera.open();
        camera.setPreviewDisplay(surfaceHolder);
    }

    public void startPreview()
    {
        camera.startPreview();
        this.previewing = true;
    }

    // The next preview frame goes to handler as message `what` (arg1 = width, arg2 = height, obj = NV21 bytes).
    public void requestFrame(Handler handler, int what)
    {
        this.previewState.callback = handler;
        this.previewState.frames = what;
        // A one-shot callback delivers at most one frame, so each further frame needs another
        // requestFrame call.
        camera.setOneShotPreviewCallback(this.previewState);
    }

    public final class PreviewState implements Camera.PreviewCallback
    {
        public Handler callback;
        public int frames;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            if (this.callback == null)
                return;
            Camera.Size size = camera.getParameters().getPreviewSize();
            bufferState.buffer = data;
            bufferState.length = data.length;
            this.callback.obtainMessage(this.frames, size.width, size.height, data).sendToTarget();
            // Clearing callback makes any later delivery return early until requestFrame sets it
            // again.
            this.callback = null;
        }
    }

    // The frame handed to the decoder.
    public static final class BufferState
    {
        public byte[] buffer;
        public int length;
    }
}
