/*
 * A camera scan screen that shares one camera and its preview state through static CameraHolder
 * fields. onCreate creates the shared holder once and wires three buttons to ClickAction variants.
 * Surface binding waits for a usable surface: onResume binds at once when surfaceReady is set, and
 * otherwise registers for the surface callbacks so surfaceCreated binds later. Either path starts
 * a CameraThread after a successful bind. onPause reverses this by switching off the flash,
 * stopping the preview, shutting down and joining the worker, and releasing the camera.
 * onActivityResult resolves a picked image to a file path, shows a blocking progress dialog and
 * hands further work to TaskRunner.
 */
package app.webview3.core.scanner.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ResultTask;

import app.webview2.CameraCallback;
import app.webview2.TaskRunner;
import app.webview3.Base64StringDecoder;
import app.webview3.core.scanner.view.CameraPreviewView;

import base.ActivityHelper;
import base.BaseActivity;

import actions.ClickAction;

import camera.CameraHolder;
import camera.CameraReflection;

import capture.CameraThread;
import capture.CameraWorker;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

import app.main.R;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, CameraCallback
{
    public final ActivityHelper helper;
    public CameraPreviewView cameraPreview;
    public RelativeLayout pickButton;
    public RelativeLayout flashButton;
    public TextView statusText;
    public CameraThread cameraThread;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume reads it to decide between binding
     * at once and waiting for the callback.
     */
    public boolean surfaceReady;
    public ProgressDialog progressDialog;
    /**
     * Set by onActivityResult and left null when the document ID or the media query fails, or
     * finds no row.
     */
    public String imagePath;
    /**
     * toggleFlash reads this flag but never flips it, so callers flip it first, as onPause does.
     */
    public boolean flashOn;
    public boolean resumed;

    public ScanActivity()
    {
        this.helper = new ActivityHelper(this);
        this.flashOn = false;
        marker();
    }

    // Base64-decodes the input, keeps the part after the delimiter and unescapes it; returns the input on failure.
    public static String decodeText(final String source)
    {
        String text;
        try
        {
            SystemClock.uptimeMillis();
            byte[] decoded = Base64.decode(source, 0);
            Collections.emptySet();
            text = new String(decoded);
            marker();
            final String payloadDelimiter = "";
            String[] split = text.split(payloadDelimiter);
            Thread.yield();
            text = split[1];
        }
        catch (Exception exception)
        {
            marker();
            return source;
        }
        Collections.emptyList();
        marker();
        Runtime.getRuntime();
        marker();
        ignorePair("'", "'");
        final String escapedApostrophe = "\\'";
        final String apostrophe = "'";
        text = text.replace(escapedApostrophe, apostrophe);
        SystemClock.uptimeMillis();
        marker();
        marker();
        ignorePair("\n", "\n");
        final String escapedNewlineSource = "";
        final String newlineMarker = "\n";
        text = text.replace(escapedNewlineSource, newlineMarker);
        Collections.emptyList();
        marker();
        ignorePair("", "");
        marker();
        ignorePair("", "");
        final String carriageReturnMarker = "";
        text = text.replace(carriageReturnMarker, "");
        SystemClock.uptimeMillis();
        marker();
        return text;
    }

    public static String marker()
    {
        return "";
    }

    public static void ignorePair(String ignoredEscaped, String ignoredEscapedAgain)
    {
    }


    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        // The flag is set before binding, so a failed bind leaves it true. The next onResume then
        // retries the bind directly instead of waiting for another callback.
        if (!this.surfaceReady)
        {
            this.surfaceReady = true;
            try
            {
                CameraHolder.holder.bindSurface(holder);
            }
            catch (IOException ignored)
            {
                marker();
                return;
            }
            catch (RuntimeException ignored)
            {
                marker();
                return;
            }
            // The capture thread is created only after a successful bind and only if none is
            // running.
            if (this.cameraThread == null)
                this.cameraThread = new CameraThread(this, null, null);
        }
        marker();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        marker();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register for surface callbacks again.
        this.surfaceReady = false;
        marker();
    }

    public final void toggleFlash()
    {
        // The camera is opened lazily and kept in a static field so onPause can later release it.
        if (CameraHolder.camera == null) CameraHolder.camera = Camera.open();
        Camera camera = CameraHolder.camera;

        Camera.Parameters params;
        String flashMode;

        // Parameters follow a read-modify-write pattern: fetch the current set, change only the
        // flash mode, then write them back.
        if (flashOn)
        {
            this.flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
            params = camera.getParameters();
            marker();
            Looper.getMainLooper();
            flashMode = Base64StringDecoder.decodeBase64Segment(decodeText(""));
        }
        else
        {
            this.flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
            params = camera.getParameters();
            marker();
            System.nanoTime();
            flashMode = "off";
        }
        params.setFlashMode(flashMode);
        camera.setParameters(params);
        marker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for request code 100 is processed; every result still reaches
        // super afterwards.
        if (resultCode == RESULT_OK && requestCode == 100)
        {
            Uri uri = data.getData();
            this.imagePath = null;
            try
            {
                // getDocumentId throws IllegalArgumentException for a URI that is not a document
                // URI; the catch below absorbs it and leaves imagePath null.
                String imageId = DocumentsContract.getDocumentId(uri);
                marker();
                Thread.currentThread();
                String[] split = imageId.split(":");
                if (split != null)
                {
                    // A document ID such as "image:42" yields "42", while an ID without a colon is
                    // used whole.
                    String realId = (split.length > 1) ? split[1] : split[0];
                    String[] projection = new String[1];
                    marker();
                    projection[0] = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                    marker();
                    ignorePair("", "");
                    String selection = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                    final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = realId;
                    ContentResolver cr = getContentResolver();
                    // The external images table is queried with realId as the single selection
                    // argument and one projected column.
                    Cursor cursor = cr.query(contentUri, projection, selection, selectionArgs, null);
                    final int columnIndex = cursor.getColumnIndex(projection[0]);
                    String path = null;
                    // Only the first matching row is read; an empty cursor leaves path null.
                    if (cursor.moveToFirst()) path = cursor.getString(columnIndex);
                    cursor.close();
                    this.imagePath = path;
                }
            }
            catch (Exception ignored) {}

            // One dialog is reused across results and made non-cancelable, so the user waits while
            // the queued ResultTask runs.
            if (this.progressDialog == null)
                this.progressDialog = new ProgressDialog(this);
            ProgressDialog dialog = this.progressDialog;
            marker();
            System.nanoTime();
            dialog.setMessage(Base64StringDecoder.decodeBase64Segment(decodeText("")));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            TaskRunner.getInstance().execute(new ResultTask(12, this));
        }
        super.onActivityResult(requestCode, resultCode, data);
        marker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        Application application = getApplication();
        // Created once per process from the application context and shared by every later instance
        // of this screen.
        if (CameraHolder.holder == null)
            CameraHolder.holder = new CameraHolder(application);

        this.cameraPreview = findViewById(R.attr.preview_view);
        this.pickButton = findViewById(R.attr.pick_button);
        this.flashButton = findViewById(R.attr.flash_button);
        this.statusText = findViewById(R.attr.status_text);
        // The indexes 0, 1 and 2 tell the shared ClickAction type which button fired.
        this.pickButton.setOnClickListener(new ClickAction(this, 0));
        this.flashButton.setOnClickListener(new ClickAction(this, 1));
        this.statusText.setOnClickListener(new ClickAction(this, 2));
        this.surfaceReady = false;
        marker();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        marker();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is flipped to false first, so toggleFlash takes its "off" branch and the flash
        // is dark before the camera is released.
        if (this.flashOn)
        {
            this.flashOn = !this.flashOn;
            toggleFlash();
        }
        CameraThread handler;
        if ((handler = this.cameraThread) != null)
        {
            handler.state = 3;
            CameraHolder holder = CameraHolder.holder;
            Camera camera = CameraHolder.camera;
            if (camera != null) {
                // The preview is stopped only if running. The preview callback is cleared unless
                // keepCallback is set, and the frame and buffer bookkeeping is reset so a later
                // preview starts clean.
                if (holder.previewing) {
                    if (!holder.keepCallback) camera.setPreviewCallback(null);
                    CameraHolder.camera.stopPreview();
                    holder.previewState.callback = null;
                    holder.previewState.frames = 0;
                    holder.bufferState.buffer = null;
                    holder.bufferState.length = 0;
                    holder.previewing = false;
                }
            } else
                holder.getClass();
            CameraWorker worker = handler.worker;
            worker.getClass();
            try
            {
                // The code waits for the worker's ready signal, posts quit to its handler, then
                // joins it. This ensures the worker has stopped before the camera is released
                // below; interrupts are swallowed.
                worker.ready.await();
            } catch (InterruptedException ignored) {}
            Message.obtain(worker.handler, R.attr.quit).sendToTarget();
            try
            {
                worker.join();
            }
            catch (InterruptedException ignored) {}
            // Pending decode results are dropped so none arrive after pausing. Nulling the field
            // lets the next bind create a fresh thread.
            this.cameraThread.removeMessages(R.attr.decode_succeeded);
            this.cameraThread.removeMessages(R.attr.decode_failed);
            this.cameraThread = null;
        }
        CameraHolder.holder.getClass();
        if (CameraHolder.camera != null)
        {
            Object receiver = CameraReflection.receiver;
            if (receiver != null) {
                Object[] args = new Object[1];
                args[0] = Boolean.FALSE;
                Method method = CameraReflection.method;
                Collections.emptyList();
                // When a reflection target was recorded, its method is called with false before
                // the camera is released.
                CameraReflection.invoke(method, receiver, args);
            }
            CameraHolder.camera.release();
            // Nulling the static camera makes toggleFlash open a fresh instance on next use.
            CameraHolder.camera = null;
        }
        marker();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.attr.surface_view);
        SurfaceHolder holder = surfaceView.getHolder();
        // A surface that outlived the pause is bound right away; otherwise surfaceCreated performs
        // the bind once the surface exists.
        if (this.surfaceReady) {
            // a failed bind only skips starting the capture thread; resuming goes on
            boolean bound = true;
            try {
                CameraHolder.holder.bindSurface(holder);
            } catch (IOException ignored) {
                bound = false;
            } catch (RuntimeException ignored) {
                bound = false;
            }
            if (bound && this.cameraThread == null)
                this.cameraThread = new CameraThread(this, null, null);
        } else
        {
            holder.addCallback(this);
            // This surface type matters only on old platform versions for camera preview and is
            // ignored on newer ones.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        marker();
        ignorePair("", "");
        String audioService = Base64StringDecoder.decodeBase64Segment(decodeText(""));
        AudioManager audioManager = (AudioManager) getSystemService(audioService);
        audioManager.getRingerMode();
        this.resumed = true;
        marker();
    }
}
