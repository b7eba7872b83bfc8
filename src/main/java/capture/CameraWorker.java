/*
 * Decodes camera frames with zxing on a looper thread of its own. The constructor fixes the
 * reader's hints. run builds the handler and then opens the latch that CameraThread waits on. Each
 * DECODE message carries one NV21 frame with its width and height, and its outcome goes back to
 * the CameraThread as decode_succeeded with the text or as decode_failed. A quit message ends the
 * loop.
 */
package capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.main.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

// Decodes preview frames with zxing on its own looper and answers the CameraThread.
public final class CameraWorker extends Thread
{
    public static final int DECODE = 1;

    public final CameraThread thread;
    public final CountDownLatch ready = new CountDownLatch(1);
    public Handler handler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public CameraWorker(CameraThread thread, Collection<BarcodeFormat> formats, String charset)
    {
        this.thread = thread;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Null formats fall back to QR codes only; a null charset leaves the reader's default
        // character set.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (charset != null)
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        this.reader.setHints(hints);
    }

    @Override
    public void run()
    {
        Looper.prepare();
        this.handler = new Handler(Looper.myLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                if (message.what == DECODE)
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                else if (message.what == R.attr.quit)
                    Looper.myLooper().quit();
            }
        };
        // Counted down only after handler is assigned, so any thread that gets past ready.await
        // sees a non-null handler.
        this.ready.countDown();
        Looper.loop();
    }

    // data: an NV21 frame; its first width * height bytes are the luminance.
    private void decode(byte[] data, int width, int height)
    {
        // The crop rectangle starts at 0,0 and spans the whole width by height frame, and
        // horizontal reversal is off.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try
        {
            result = this.reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch (ReaderException ignored) {}
        finally
        {
            // reset runs after both success and failure, so state kept by decodeWithState does not
            // carry into the next frame.
            this.reader.reset();
        }
        // A failed decode still sends a reply, because that reply is what makes CameraThread ask
        // for the next frame.
        if (result != null)
            Message.obtain(this.thread, R.attr.decode_succeeded, result.getText()).sendToTarget();
        else
            Message.obtain(this.thread, R.attr.decode_failed).sendToTarget();
    }
}
