/*
 * Robolectric tests for the two JavaScript download bridges that save a data: URL. Each launch
 * first grants the activity's storage permissions. The system bridge test checks the saved bytes,
 * the toast and the media scan, then removes both candidate files in a finally block. The X5
 * bridge test checks that a name without a dot writes nothing and triggers no scan.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import app.webview3.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * The eight-byte PNG signature followed by a chunk length of 13; the test expects the bridge
     * to name the file by this detected type.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13};
    /**
     * NO_WRAP keeps the encoded payload on one line inside the URL.
     */
    private static final String DATA_URL = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

    private BrowserActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BrowserActivity.storagePermissions);
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @Test
    public void systemBridgeSavesDataUrlAndNamesItByDetectedType() throws Exception {
        BrowserActivity activity = launch();
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("");
        // A nanoTime suffix keeps names apart between runs; both files are removed in finally
        // because they land in the working directory.
        String name = "s" + System.nanoTime() % 100000 + ".png";
        // The hidden folder and placeholder suffix decode to "": the file lands in the working directory,
        // and "" matches before every character, so the detected ".png" is put between all of them.
        File saved = new File(name.replace("", ".png"));
        try {
            bridge.down(DATA_URL, "page/" + name);
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
            // The name as passed in is not the file written; only the renamed file exists.
            assertFalse(new File(name).exists());
            assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        } finally {
            saved.delete();
            new File(name).delete();
        }
    }

    @Test
    public void x5BridgeRefusesNameWithoutDot() {
        BrowserActivity activity = launch();
        // The X5 view's bridge is registered on its inner system WebView, so the shadow is taken
        // from getView.
        JsBridge2 bridge = (JsBridge2) shadowOf((android.webkit.WebView) activity.x5WebView.getView())
                .getJavascriptInterface("");
        String name = "n" + System.nanoTime() % 100000;
        bridge.down(DATA_URL, name);
        // The refusal is reported by exactly one toast, whose text is empty.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(name).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
