/*
 * Robolectric tests of the dialog the browser screen shows when the page saves a file through its
 * JavaScript bridge while storage permission is not granted. Each test calls the bridge's save,
 * takes the latest dialog and presses one of its buttons. Whether the permission's rationale
 * should be shown decides what the positive button does. The negative button either closes the
 * screen or only the dialog.
 */
package app.webview3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.webview.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    private static AlertDialog saveWithoutPermission(BrowserActivity activity) {
        // Takes the bridge object the activity added to its system web view and saves a small PNG
        // data URL as a.png; with no permission granted this leaves a dialog up, which is
        // returned.
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("");
        bridge.down("data:image/png;base64,iVBORw0KGgo=", "a.png");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the button's handler, and anything it posts, run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void neverAskedOffersTheSettingsOrLeaving() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        AlertDialog dialog = saveWithoutPermission(activity);
        // the permission names the save asks for first are hidden strings: they come back empty
        assertArrayEquals(new String[]{"", ""}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // When no rationale is to be shown, positive opens a settings screen and closes the dialog
        // without finishing the activity, while negative on a later save finishes it.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", shadowOf(activity).getNextStartedActivity().getAction()); // the hidden settings action
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(saveWithoutPermission(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedBeforeAsksAgainOrIsDismissed() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Marking the first storage permission as needing a rationale switches the positive button
        // to requesting the whole storagePermissions array again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BrowserActivity.storagePermissions[0], true);
        click(saveWithoutPermission(activity), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(BrowserActivity.storagePermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        AlertDialog dialog = saveWithoutPermission(activity);
        // In this case negative only dismisses the dialog; the activity keeps running.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
