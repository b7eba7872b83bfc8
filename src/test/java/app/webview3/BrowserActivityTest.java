/*
 * Robolectric tests of BrowserActivity's wiring: the clients set on the system and X5 web views,
 * URL entry, the address field's focus handling, page progress, navigation under an allow list,
 * JavaScript dialogs, geolocation and permission prompts, full-screen video, text zoom and the
 * back and forward buttons. resetSettings restores the BrowserConfig and TransferListener statics
 * before each test, since the activity reads them at launch and earlier tests change them. Tests
 * call the captured clients directly and run posted work with idle, because Robolectric loads no
 * real page.
 */
package app.webview3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.config.BrowserConfig;
import app.transfer.TransferListener;
import app.ui.BrowserWebClient;
import app.ui.WebClient;
import app.webview.BrowserChromeClient;
import app.webview.WebChromeHandler;
import app.webview2.BrowserEvent;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Before
    public void resetSettings() {
        // Clearing prefs makes launch load them again; the empty rule string is the no-allow-list
        // default the other tests expect.
        BrowserConfig.prefs = null;
        BrowserConfig.allowedUrlRules = "";
        BrowserConfig.showMenuOnCustomView = false;
        BrowserConfig.customViewDisabled = false;
        TransferListener.textZoom = 100;
    }

    private static BrowserActivity launch() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeEnter(BrowserActivity activity, String text) {
        activity.urlInput.setText(text);
        // Only a key down is sent, so the field acts on the down event of Enter alone.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void launchJoinsTheProjectsClientsToBothEnginesAndEnterLoads() {
        BrowserActivity activity = launch();
        assertSame(activity.systemWebView, activity.currentView);
        // Without an allow list both engines' clients run in mode 1; the allow-list test shows
        // them in mode 0.
        assertEquals(1, ((BrowserWebClient) shadowOf(activity.systemWebView).getWebViewClient()).mode);
        assertTrue(shadowOf(activity.systemWebView).getWebChromeClient() instanceof BrowserChromeClient);
        assertEquals(1, ((WebClient) activity.x5WebView.getWebViewClient()).mode);
        assertTrue(activity.x5WebView.getWebChromeClient() instanceof WebChromeHandler);
        // Both engines refuse mixed content, so an https page cannot pull http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.systemWebView.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.x5WebView.getSettings().getMixedContentMode());

        typeEnter(activity, "http://example.com/a");
        assertEquals("http://example.com/a", shadowOf(activity.systemWebView).getLastLoadedUrl());
        typeEnter(activity, "example.org");
        assertEquals("https://example.org", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void urlFieldClearsOnFocusAndShowsTheCutTitleOnBlur() {
        BrowserActivity activity = launch();
        View.OnFocusChangeListener listener = activity.urlInput.getOnFocusChangeListener();
        activity.urlInput.setText("typed");
        listener.onFocusChange(activity.urlInput, true);
        assertEquals("typed", activity.urlInput.getText().toString()); // no page yet: typed text stays
        activity.systemWebView.loadUrl("https://example.com/"); // Robolectric's title is the URL
        // Once a page is loaded, gaining focus clears the field for typing.
        listener.onFocusChange(activity.urlInput, true);
        assertEquals("", activity.urlInput.getText().toString());
        // the keyboard service's name is a hidden string: it comes back encoded, so no manager is found
        assertThrows(NullPointerException.class, () -> listener.onFocusChange(activity.urlInput, false));
        assertEquals("https://exampl...", activity.urlInput.getText().toString());
    }

    @Test
    public void setupClientsShowTheUrlAndTitleAndDriveTheProgressBar() {
        BrowserActivity activity = launch();
        android.webkit.WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        client.onPageStarted(activity.systemWebView, "https://example.com/", null);
        // onPageStarted writes the page's URL into the address field.
        assertEquals("https://example.com/", activity.urlInput.getText().toString());

        // the hand-off prefixes are hidden strings that come back empty: every address, mailto: too, stays in the page
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "mailto:someone"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A plain https link also stays in the view, and the new load shows the progress bar.
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://example.com/next"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        idle();
        // After 500 ms of posted steps the bar stands at 95, short of done until onPageFinished
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(95, activity.progressBar.getProgress());

        client.onPageFinished(activity.systemWebView, "https://example.com/next");
        // Finishing hides the bar and shows the web view.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());

        boolean[] cancelled = {false};
        // The anonymous handler records cancel, showing that an SSL error cancels the load rather
        // than proceeding.
        client.onReceivedSslError(activity.systemWebView, new android.webkit.SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // A received title replaces the URL shown in the field.
        shadowOf(activity.systemWebView).getWebChromeClient().onReceivedTitle(activity.systemWebView, "Page");
        assertEquals("Page", activity.urlInput.getText().toString());
    }

    @Test
    public void withAnAllowListTheScreensOwnClientsGuardNavigation() {
        // A non-empty rule string switches both clients to mode 0, in which they guard navigation.
        BrowserConfig.allowedUrlRules = "zz";
        BrowserActivity activity = launch();
        BrowserWebClient client = (BrowserWebClient) shadowOf(activity.systemWebView).getWebViewClient();
        assertEquals(0, client.mode);
        assertEquals(0, ((WebClient) activity.x5WebView.getWebViewClient()).mode);

        // the rules are split by the hidden (empty) separator into single characters: any shared one allows
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://zz.example/page"));
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "https://qq.jp/"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // mailto: is overridden too and started directly as its own intent with the address as
        // data.
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "mailto:someone"));
        assertEquals("mailto:someone", shadowOf(activity).getNextStartedActivity().getDataString());

        // With history able to go back, onPageFinished enables the back button and queues message
        // 0 on delayHandler.
        shadowOf(activity.systemWebView).setCanGoBack(true);
        client.onPageFinished(activity.systemWebView, "https://example.com/page");
        assertTrue(activity.backButton.isEnabled());
        assertTrue(activity.delayHandler.hasMessages(0));
    }

    @Test
    public void alertAndConfirmAnswerThePagesResult() {
        BrowserActivity activity = launch();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        // The listener records the result the dialog finally sends back to the page.
        JsResult alertResult = new JsResult(result -> answers.add(result.getResult()));
        chrome.onJsAlert(activity.systemWebView, "u", "hello", alertResult);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        // OK on an alert answers the page with true.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(true), answers);
        JsResult confirmResult = new JsResult(result -> answers.add(result.getResult()));
        chrome.onJsConfirm(activity.systemWebView, "u", "sure?", confirmResult);
        // The negative button on a confirm dialog cancels the page's JsResult.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(confirmResult).wasCancelled()); // Robolectric's JsResult records cancel()

        List<String> x5Answers = new ArrayList<>();
        // The X5 client builds the same dialog; its positive button calls confirm on the X5
        // JsResult.
        activity.x5WebView.getWebChromeClient().onJsConfirm(activity.x5WebView, "u", "x5?", new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() { x5Answers.add("cancel"); }
            public void confirm() { x5Answers.add("confirm"); }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("confirm"), x5Answers);
    }

    @Test
    public void geolocationPromptAllowsOrDenies() {
        BrowserActivity activity = launch();
        activity.x5WebView.loadUrl("https://maps.example.com/");
        List<String> grants = new ArrayList<>();
        // The callback records each origin with its allow flag.
        GeolocationPermissionsCallback callback = (origin, allow, retain) -> grants.add(origin + " " + allow);
        activity.x5WebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.com", callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("maps.example.com"));
        grants.clear(); // the X5 client's own default has granted already
        // Allow answers true for the prompting origin.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("https://maps.example.com true"), grants);

        activity.x5WebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example.com", callback);
        grants.clear();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Deny leaves the callback uncalled and closes the dialog.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(grants.isEmpty());
        assertFalse(second.isShowing());
    }

    @Test
    public void pagePermissionRequestsAreGranted() {
        BrowserActivity activity = launch();
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        // Both engines pass the requested array itself to grant once the main looper has run;
        // assertSame checks it is the same object.
        shadowOf(activity.systemWebView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public android.net.Uri getOrigin() { return null; }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        });
        activity.x5WebView.getWebChromeClient().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public android.net.Uri getOrigin() { return null; }
            public String[] getResources() { return asked; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        });
        idle();
        assertEquals(2, granted.size());
        assertSame(asked, granted.get(0));
        assertSame(asked, granted.get(1));
    }

    @Test
    public void fullScreenVideoShowsAndHidesTheCustomView() throws Exception {
        // showMenuOnCustomView makes the popup menu open together with the full-screen view.
        BrowserConfig.showMenuOnCustomView = true;
        BrowserActivity activity = launch();
        List<Object> events = new ArrayList<>();
        // The listener is added before the custom view is shown, so the code posted on entering
        // full screen is the first event seen.
        EventBus.getInstance().listeners.add(events::add);
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The video is attached to the window's decor view, over the hidden web view.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(332341, ((BrowserEvent) events.get(0)).code);
        assertTrue(activity.popupMenu.isShowing());
        // A non-null loading view is returned for the video.
        assertNotNull(chrome.getVideoLoadingProgressView());

        Thread.sleep(1700); // PopupDismissTask's wait
        idle();
        assertFalse(activity.popupMenu.isShowing());

        // Leaving full screen detaches the video, calls its hide callback, shows the web view
        // again and drops the fullscreen flag.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, activity.getRequestedOrientation()); // "" is not the hidden landscape value
        // Clears the bus listeners, since getInstance hands back one shared bus and later tests
        // would reach this list.
        EventBus.getInstance().listeners.clear();
    }

    @Test
    public void withCustomViewsDisabledFullScreenVideoIsRefusedAndTheWindowStays() {
        // With custom views disabled, each engine calls the hide callback at once instead of
        // showing the view.
        BrowserConfig.customViewDisabled = true;
        BrowserActivity activity = launch();
        List<String> hidden = new ArrayList<>();
        shadowOf(activity.systemWebView).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden.add("system"));
        activity.x5WebView.getWebChromeClient().onShowCustomView(new View(activity), () -> hidden.add("x5"));
        assertEquals(List.of("system", "x5"), hidden);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void textZoomBelowFiftyIsResetAndSaved() {
        // Mode 4 is MODE_MULTI_PROCESS; a stored zoom of 30 is below 50, so launch resets it to
        // 100 and writes 100 back.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 4).edit().putInt("", 30).commit();
        BrowserActivity activity = launch();
        assertEquals(100, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(100, BrowserConfig.prefs.getInt("", 0));
    }

    @Test
    public void withoutAnAllowListTheNavButtonsFollowTheHistory() {
        BrowserActivity activity = launch();
        android.webkit.WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        for (String url : new String[]{"https://example.com/a", "https://example.com/b"}) {
            typeEnter(activity, url);
            shadowOf(activity.systemWebView).pushEntryToHistory(url); // Robolectric runs no page: the test keeps the history
            // Back stays disabled until onPageFinished checks the history.
            assertFalse(activity.backButton.isEnabled());
            client.onPageFinished(activity.systemWebView, url);
        }
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());

        // After going back to a, onPageStarted enables forward because b is still ahead in
        // history.
        activity.backButton.performClick();
        client.onPageStarted(activity.systemWebView, "https://example.com/a", null);
        assertTrue(activity.forwardButton.isEnabled());
    }

    @Test
    public void finishedX5PageColoursTheStatusBar() {
        // The same rule as the allow-list test, so the X5 client runs in mode 0 here.
        BrowserConfig.allowedUrlRules = "zz";
        BrowserActivity activity = launch();
        activity.x5WebView.setVisibility(View.VISIBLE);
        activity.x5WebView.setBackgroundColor(0xFF336699);
        // Measured and laid out to 300 by 200 so the view has a size; the expected status bar
        // colour is the background set just above.
        activity.x5WebView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        activity.x5WebView.layout(0, 0, 300, 200);
        activity.x5WebView.getWebViewClient().onPageFinished(activity.x5WebView, "https://example.com/");
        assertEquals(0xFF336699, activity.getWindow().getStatusBarColor());
    }
}
