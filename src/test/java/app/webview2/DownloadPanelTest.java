/*
 * Robolectric tests for the download panel that LegacyHelper.showControls opens for a URL served
 * by a local HttpServer. serve binds to a free port and can stall the body after 1000 bytes until
 * release opens, which lets a test cancel mid-download. The Before step clears FileProvider's
 * static root cache, and the After step opens the latch and stops the server. await alternates
 * idling the main looper with 20 ms sleeps, giving the server thread and the download time to
 * progress between rounds.
 */
package app.webview2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.webview3.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadPanelTest {
    private HttpServer server;
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots statically, and each test has its own temporary storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Opening the latch first lets a handler still waiting in release.await finish before the
        // server stops.
        release.countDown();
        server.stop(0);
    }

    /** Serves body at /f; when hold is set, only its first 1000 bytes until release. */
    private String serve(byte[] body, boolean hold) throws Exception {
        // Port 0 lets the system pick a free port; the URL returned below reads it back from the
        // bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", exchange -> {
            // The full length is declared up front, so a held response stays incomplete to the
            // client until release opens.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // With hold, 1000 bytes go out first; without it the whole body goes out and the
                // second write has length zero.
                int first = hold ? 1000 : body.length;
                out.write(body, 0, first);
                out.flush();
                // Waits at most five seconds, so even an unreleased handler finishes the response.
                release.await(5, TimeUnit.SECONDS);
                out.write(body, first, body.length - first);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
    }

    private BrowserActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BrowserActivity.storagePermissions);
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /** Runs the main looper until the value is there (at most rounds * 20 ms). */
    private static <T> T await(int rounds, Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void confirmDownloadsOpensFileAndPutsPanelBack() throws Exception {
        // 4096 bytes counting 0 to 255 and repeating, so the saved file can be compared byte for
        // byte.
        byte[] body = new byte[4096];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        BrowserActivity activity = launch();
        LegacyHelper.showControls(activity, serve(body, false));
        assertEquals(View.VISIBLE, activity.downloadPanel.getVisibility());
        // While the download runs, confirm is disabled and cancel enabled; both flip back once the
        // panel hides.
        assertFalse(activity.confirmButton.isEnabled());
        assertTrue(activity.cancelButton.isEnabled());

        // 500 rounds of at least 20 ms give the download about ten seconds to finish and start the
        // viewer.
        Intent view = await(500, () -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(view);
        File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(body, Files.readAllBytes(files[0].toPath()));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is opened through a content URI from FileProvider whose last segment is the
        // saved file's name.
        assertEquals("content", view.getData().getScheme());
        assertEquals(files[0].getName(), view.getData().getLastPathSegment());
        assertEquals("Downloaded to " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.downloadPanel.getVisibility());
        assertTrue(activity.confirmButton.isEnabled());
        assertFalse(activity.cancelButton.isEnabled());
    }

    @Test
    public void helpShowsTextAndCancelStopsDownload() throws Exception {
        BrowserActivity activity = launch();
        LegacyHelper.showControls(activity, serve(new byte[50000], true));
        // Waits until the title shows text, taken as the sign the download has begun; the held
        // server keeps it from finishing.
        assertNotNull(await(500, () -> activity.titleText.getText().length() > 0 ? "" : null));

        activity.helpButton.performClick();
        assertEquals(activity.getString(R.string.download_help), ShadowToast.getTextOfLatestToast());
        activity.cancelButton.performClick();
        assertEquals(View.GONE, activity.downloadPanel.getVisibility());
        assertTrue(activity.confirmButton.isEnabled());
        assertFalse(activity.cancelButton.isEnabled());

        // Releasing the rest of the body after cancel must not open a file; the single toast
        // counted is the help text.
        release.countDown();
        // 50 rounds give about one second for a late viewer intent to show up.
        assertNull(await(50, () -> shadowOf(activity).getNextStartedActivity()));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
