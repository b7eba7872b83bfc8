/*
 * Robolectric tests of how the browser screen answers a web page's request for a file. Each test
 * makes the page ask through a web view's chrome client, picks a row in the dialog that appears,
 * and then feeds a result back to the activity. It then checks exactly what the page's callback
 * received. The main looper is idled after each dialog action so that work posted from the
 * dialog's handlers runs before the checks.
 */
package app.webview3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    /**
     * Collects every value handed to the page's file callback; JUnit makes a new test object for
     * each test, so each test starts with it empty.
     */
    private final List<Object> answers = new ArrayList<>();

    private BrowserActivity pageAsksForAFile() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Uses the chrome client the activity installed on its system web view and passes no
        // chooser parameters.
        shadowOf(activity.systemWebView).getWebChromeClient()
                .onShowFileChooser(activity.systemWebView, answers::add, null);
        return activity;
    }

    private static ShadowActivity.IntentForResult chooseOption(BrowserActivity activity, int option) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rows are chosen by index in the latest dialog; the tests use 0 for the camera path and 1
        // for the gallery path.
        shadowOf(dialog).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the activity the click started for result, so the test can check its request
        // code and answer it.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void galleryPickAnswersThePageWithTheFile() {
        BrowserActivity activity = pageAsksForAFile();
        ShadowActivity.IntentForResult started = chooseOption(activity, 1);
        assertEquals(10000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());

        Uri picked = Uri.parse("content://media/picked/1");
        // Answering the chooser with RESULT_OK and a data Uri must reach the page exactly once, as
        // a one-element array holding that Uri.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));
        assertNull(activity.filePathCallbackLegacy);
    }

    @Test
    public void cameraCaptureAnswersWithTheFileProviderUri() {
        BrowserActivity activity = pageAsksForAFile();
        ShadowActivity.IntentForResult started = chooseOption(activity, 0);
        assertEquals(11, started.requestCode);
        assertEquals("app.browser", activity.cameraUri.getAuthority());
        // the file is named by the time and the hidden suffix, which comes back empty
        assertTrue(activity.cameraUri.getLastPathSegment().matches("\\d+"));

        // The camera path gets no data intent back: the page must be answered with the Uri the
        // activity prepared before starting the capture, held in cameraUri.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.cameraUri}, (Uri[]) answers.get(0));
    }

    @Test
    public void cancellingTheDialogOrThePickAnswersWithNothing() {
        BrowserActivity activity = pageAsksForAFile();
        // Cancelling the dialog without picking must still answer the page once, with null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertNull(activity.filePathCallbackLegacy);

        List<Uri> x5Answers = new ArrayList<>();
        // The second web view uses the older single-Uri callback with an accept type and a capture
        // string. A cancelled result must give it one null and clear filePathCallback.
        activity.x5WebView.getWebChromeClient().openFileChooser(x5Answers::add, "*/*", "");
        ShadowActivity.IntentForResult started = chooseOption(activity, 2);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, x5Answers.size());
        assertNull(x5Answers.get(0));
        assertNull(activity.filePathCallback);
    }
}
