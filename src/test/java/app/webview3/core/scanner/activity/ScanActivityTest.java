/*
 * Robolectric tests of the QR scan screen: camera start-up, decoding of preview frames, the flash
 * toggle and decoding an image picked from storage. The camera and its holder live in static
 * fields of CameraHolder, which each test clears first and then reads to feed frames or check
 * parameters. Decoding runs off the main thread and answers through the main looper, so tests poll
 * with waitFor and idle that looper between checks. Resume fails before the preview can start, so
 * the frame test calls surfaceCreated by hand.
 */
package app.webview3.core.scanner.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceView;

import app.main.R;
import app.webview2.TaskRunner;
import camera.CameraHolder;
import capture.CameraWorker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private static final String TEXT = "https://example.com/scan?id=42";

    @Before
    public void resetCamera() {
        // These static fields outlive a single test; clearing them makes each test open its own
        // camera through the activity.
        CameraHolder.holder = null;
        CameraHolder.camera = null;
    }

    @Test
    public void createsAndResumeStopsAtHiddenAudioServiceName() {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).create().start();
        ScanActivity activity = controller.get();
        assertNotNull(activity.cameraPreview);
        assertNotNull(CameraHolder.holder);
        // the audio service name is a hidden string: it stays "", getSystemService("") is null
        NullPointerException e = assertThrows(NullPointerException.class, controller::resume);
        // The message check relies on Java's detailed null-pointer messages, which name the call
        // that was made on null.
        assertTrue(e.getMessage(), e.getMessage().contains("AudioManager.getRingerMode()"));
        // The failed resume must leave the activity's resumed flag false.
        assertFalse(activity.resumed);
    }

    @Test
    public void previewFrameWithQrCodeBecomesResultAfterAFailedFrame() throws Exception {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).create();
        ScanActivity activity = controller.get();
        // Calling surfaceCreated directly on the looked-up surface starts the preview without a
        // resume.
        SurfaceView surface = activity.findViewById(R.attr.surface_view);
        activity.surfaceCreated(surface.getHolder());
        CameraHolder holder = CameraHolder.holder;
        assertTrue(holder.previewing);
        Camera.Size size = CameraHolder.camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;

        // An NV21 frame is a full-size luma plane plus interleaved chroma at half width and half
        // height, so w*h*3/2 bytes: for 640x480 that is 307200 + 153600 = 460800. Filling it with
        // 255 gives a plain white frame that holds no code.
        byte[] blank = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(blank, (byte) 255);
        shadowOf(CameraHolder.camera).invokePreviewCallback(blank);
        // Right after a frame is delivered the holder's callback is null, so no further frame is
        // taken until it is set again.
        assertNull(holder.previewState.callback);
        // decode_failed asks for the next frame
        waitFor(() -> holder.previewState.callback != null);

        // The code is drawn into the luma plane only, with dark modules as 0 and light ones as
        // 255. Every chroma byte stays at the neutral 128. The matrix is encoded at the full
        // preview size, so it lines up one to one with the pixels.
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        shadowOf(CameraHolder.camera).invokePreviewCallback(nv21);
        // A decoded frame ends the screen with RESULT_OK and the text in the result extra.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("result"));

        // The worker is read before pause because pause clears cameraThread. Afterwards the thread
        // must have ended and the camera field must be null.
        CameraWorker worker = activity.cameraThread.worker;
        controller.pause();
        assertFalse(worker.isAlive());
        assertNull(activity.cameraThread);
        assertNull(CameraHolder.camera);
    }

    @Test
    public void flashButtonTogglesFlash() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).create().get();
        // Each click flips flashOn, swaps the button background and writes the matching flash mode
        // into the camera parameters.
        activity.flashButton.performClick();
        assertTrue(activity.flashOn);
        assertEquals(R.drawable.flash_on, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        // the "on" mode is a hidden string: the camera gets it as ""
        assertEquals("", CameraHolder.camera.getParameters().getFlashMode());
        activity.flashButton.performClick();
        assertFalse(activity.flashOn);
        assertEquals(R.drawable.flash_off, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        assertEquals("off", CameraHolder.camera.getParameters().getFlashMode());
    }

    @Test
    public void pickedImageGivesItsTextOrNotFound() throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).create().get();
        activity.pickButton.performClick();
        // The pick button starts the image picker with request code 100, the code that pick later
        // hands to onActivityResult.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // An all-blank 200 by 200 image yields the not-found toast and keeps the screen open; a
        // real code finishes it with the text.
        pick(activity, png(new BitMatrix(200)));
        assertEquals(activity.getString(R.string.scan_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pick(activity, png(new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 200, 200)));
        assertTrue(activity.isFinishing());
        assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    // onActivityResult starts ResultTask(12) on the runner; the runner is held until imagePath is set,
    // since the media lookup (hidden column and selection names, no provider) leaves it null.
    private static void pick(ScanActivity activity, File image) throws Exception {
        // This task is queued before onActivityResult runs, so the result task waits behind it
        // until the path is set or five seconds pass. The test relies on the runner taking tasks
        // one at a time, in order.
        CountDownLatch hold = new CountDownLatch(1);
        TaskRunner.getInstance().execute(() -> {
            try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) {}
        });
        // Builds a media document Uri with id image:7, as a document picker would return it.
        Intent data = new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7"));
        activity.onActivityResult(100, Activity.RESULT_OK, data);
        assertNull(activity.imagePath);
        // The progress dialog is already showing once the task is started, before any decoding.
        assertTrue(activity.progressDialog.isShowing());
        activity.imagePath = image.getPath();
        hold.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // A marker task queued after the result task; once it runs, the result task has finished,
        // given in-order running. Idling the main looper then delivers what that task posted back,
        // which must hide the progress dialog.
        TaskRunner.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.progressDialog.isShowing());
    }

    private static File png(BitMatrix matrix) throws Exception {
        // The width is used for both sides, so the matrix must be square; new BitMatrix(200) is an
        // empty 200 by 200 square.
        int size = matrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds plus idling. Each round
        // idles the main looper so results posted from worker threads are handled. The final check
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
