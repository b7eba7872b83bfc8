/*
 * Robolectric tests for the long-press image menu of the system and X5 web views. Before each test
 * the page bridge's getSource is called with a key that turns the menu on, and after each test
 * with the key that turns it off, so the setting does not carry over. longPress sets a fake hit
 * test result and calls the view's long-click listener directly, and choose checks the dialog
 * title, picks one item and checks that the dialog closed.
 */
package app.webview2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.webview.JsBridge;
import app.webview.JsBridge2;
import app.webview3.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {
    /**
     * A file URL used as the hit's extra; every menu action is checked against this string.
     */
    private static final String IMAGE = "file:///sdcard/pic.png";
    private BrowserActivity activity;

    @Before
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BrowserActivity.storagePermissions);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        pageCallsGetSource(true);
    }

    @After
    public void turnOff() {
        pageCallsGetSource(false);
    }

    /** The page calls getSource on the bridge the setup registered, with the key the bridge turns the menu on or off by. */
    private void pageCallsGetSource(boolean on) {
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("");
        // The on and off keys differ; JsBridge.decodeString turns each into the argument getSource
        // acts on.
        bridge.getSource(JsBridge.decodeString(on ? "ZGbEk8eYx5TEkXRydWXHmMeUxJFi7p+IxJM=" : "ZseaxJXHmMeUxJFmYWxzZceYx5TEkcO6x5TEgQ=="));
    }

    /** Long-presses the view over a hit of the given type; true when the press is consumed. */
    private static boolean longPress(WebView view, int type) {
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, IMAGE));
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    /** Long-presses an image and picks the menu item. */
    private AlertDialog choose(WebView view, int type, int item) {
        assertTrue(longPress(view, type));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every image menu uses the same title string resource.
        assertEquals(activity.getString(app.browser.R.string.b6), shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(item);
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void systemViewImageMenuCopiesOpensAndSaves() {
        WebView view = activity.systemWebView;
        // Item 1 copies the address; the four labels fix the positions the other picks use: 0
        // save, 1 copy, 2 open, 3 cancel.
        AlertDialog dialog = choose(view, WebView.HitTestResult.IMAGE_TYPE, 1);
        assertArrayEquals(new CharSequence[]{"Save image", "Copy image address", "Open image", "Cancel"},
                shadowOf(dialog).getItems());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An image inside a link gets the same menu; item 2 loads the image URL in the same view.
        choose(view, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, 2);
        assertEquals(IMAGE, shadowOf(view).getLastLoadedUrl());

        // Saving opens the download panel; the cancel click stops it so no download outlives the
        // test.
        choose(view, WebView.HitTestResult.IMAGE_TYPE, 0);
        assertEquals(View.VISIBLE, activity.downloadPanel.getVisibility());
        assertTrue(activity.cancelButton.isEnabled());
        activity.cancelButton.performClick();

        // A plain link is not an image hit, so the press is not consumed.
        assertFalse(longPress(view, WebView.HitTestResult.SRC_ANCHOR_TYPE));
    }

    @Test
    public void imageMenuShowsNothingAfterThePageTurnsItOff() {
        pageCallsGetSource(false);
        // Once turned off, the press is still consumed but no dialog is built.
        assertTrue(longPress(activity.systemWebView, WebView.HitTestResult.IMAGE_TYPE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void x5ViewImageMenuCopiesAddress() {
        // The X5 view hands its bridge, long-click listener and hit tests to its inner system view.
        WebView inner = (WebView) activity.x5WebView.getView();
        // Turns the system view's menu off, then turns the X5 menu on through its own bridge and
        // decoder.
        pageCallsGetSource(false);
        JsBridge2 bridge = (JsBridge2) shadowOf(inner).getJavascriptInterface("");
        bridge.getSource(JsBridge2.decodeField("ZsO6xI/HlMO8xI90cnVlx5TDvMSPx5rHlsSR"));
        choose(inner, WebView.HitTestResult.IMAGE_TYPE, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
