/*
 * Configures a PagedWebView once, entirely in the constructor. It registers a JsBridge, reads and
 * repairs the stored text zoom, sets scripting, storage, cache, zoom, user agent and geolocation
 * options, and styles the progress bar. The web and chrome clients are attached last. The instance
 * then serves as shared state for those clients and the bridge through its public fields.
 * animateProgress drives the progress animation and cancels any animator still running before it
 * starts a new one.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.storage.ConfigHolder;
import app.config.BrowserConfig;
import app.transfer.TransferListener;
import app.ui.BrowserWebClient;
import app.webview3.Base64StringDecoder;
import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;
import app.webview.paged.PagedWebView;

public final class WebViewSetup {

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;
    public final BrowserActivity activity;
    public final PagedWebView webView;
    public final ProgressBar progressBar;
    public final Context context;

    public WebSettings settings;
    /**
     * This holds the animator from the latest animateProgress call and is null until the first
     * call.
     */
    public ValueAnimator progressAnimator;
    public int progress = 0;

    public WebViewSetup(BrowserActivity activity, PagedWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();

        // Both clients are built with this instance but are attached only at the end, after every
        // setting below has been applied.
        BrowserWebClient webClient = new BrowserWebClient(1, this);

        BrowserChromeClient chromeClient = new BrowserChromeClient(this);

        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;

        this.settings = webView.getSettings();

        JsBridge bridge = new JsBridge(this);
        getEmptyTag();
        logEvent("", "");
        // Every public method of JsBridge marked with JavascriptInterface becomes callable from
        // scripts of any page loaded in this view, under the decoded name.
        webView.addJavascriptInterface(bridge, Base64StringDecoder.decodeBase64Segment(decodeString("")));

        WebSettings currentSettings = this.settings;
        int imageMode = ConfigHolder.imageMode;
        // Network images are never blocked here, whatever value ConfigHolder.imageMode holds.
        currentSettings.setBlockNetworkImage(false);

        Context appContext = BootstrapApplication.instance;
        // BootstrapApplication.instance must be set before this constructor runs, or it throws
        // IllegalStateException.
        if (appContext == null) {
            throw new IllegalStateException();
        } else {
            int textZoom = TransferListener.textZoom;
            SharedPreferences prefs = BrowserConfig.prefs;
            getEmptyTag();
            logEvent("", "");
            if (prefs == null) {
                // The preferences are opened lazily in multi-process mode and cached in
                // BrowserConfig.prefs, so later reads reuse the same object.
                BrowserConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }

            prefs = BrowserConfig.prefs;
            getEmptyTag();
            TimeUnit.values();
            // The stored zoom, defaulting to the current TransferListener.textZoom, replaces that
            // static value.
            textZoom = prefs.getInt("", textZoom);
            TransferListener.textZoom = textZoom;
            // Stored zoom values below 50 are reset to 100 and saved back
            if (textZoom < 50) {
                TransferListener.textZoom = 100;
                appContext = BootstrapApplication.instance;
                if (appContext == null) {
                    throw new IllegalStateException();
                }

                textZoom = TransferListener.textZoom;
                if (BrowserConfig.prefs == null) {
                    BrowserConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
                }

                // commit writes synchronously, so the repaired value is saved before it is
                // applied. For example, a stored 30 becomes 100 in both the preferences and the
                // settings, while a stored 80 is used as is.
                BrowserConfig.prefs.edit().putInt("", textZoom).commit();
            }

            textZoom = TransferListener.textZoom;
            this.settings.setTextZoom(textZoom);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setLoadWithOverviewMode(true);
            String userAgent = BrowserConfig.userAgent;
            getEmptyTag();
            Thread.yield();
            // An empty configured user agent leaves the engine's default string in place.
            if (!"".equals(userAgent)) {
                webSettings.setUserAgentString(BrowserConfig.userAgent);
            }

            int cacheMode;
            // A disabled cache makes every load bypass cached content, and an enabled cache uses
            // the engine's normal cache rules.
            if (BrowserConfig.cacheEnabled) {
                webView.getContext();
                cacheMode = WebSettings.LOAD_DEFAULT;
            } else {
                cacheMode = WebSettings.LOAD_NO_CACHE;
            }

            webSettings.setCacheMode(cacheMode);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            Context applicationContext = webView.getContext().getApplicationContext();
            getEmptyTag();
            logEvent("", "");
            applicationContext.getDir(Base64StringDecoder.decodeBase64Segment(decodeString("")), Context.MODE_MULTI_PROCESS).getPath();
            Context webViewContext = webView.getContext();
            getEmptyTag();
            logEvent("", "");
            // The database path is an app-private directory under a decoded name, created by
            // getDir if it does not exist.
            webSettings.setDatabasePath(webViewContext.getDir(Base64StringDecoder.decodeBase64Segment(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
            // Pages loaded over HTTPS may not pull subresources over plain HTTP.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setEnabled(true);
            webView.requestFocus();
            webView.requestFocus(View.FOCUS_DOWN);
            webView.requestFocusFromTouch();
            progressBar.setProgress(0);
            // A maximum of 100 matches the 0 to 100 range the engine reports for page progress.
            progressBar.setMax(100);
            progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
            // The bar gets a fixed background color, and negative horizontal padding extends it
            // slightly past its bounds.
            progressBar.setPadding(-5, 0, -5, 0);
            progressBar.setSecondaryProgress(0);

            webView.setWebViewClient(webClient);

            webView.setWebChromeClient(chromeClient);
            getEmptyTag();
        }
    }

    public static String getEmptyTag() {
        return "";
    }
    public static void logEvent(String first, String second) {
    }
    /**
     * Decodes a Base64 payload, keeps the part after the separator and unescapes it.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(String encoded) {
        String decoded;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String text = new String(bytes);
            getEmptyTag();
            ViewConfiguration.getLongPressTimeout();
            String[] array = text.split("");
            TimeUnit.values();
            // Only the element at index 1 is kept. Too few elements, or input that is not Base64,
            // throws, and the catch returns the input unchanged.
            decoded = array[1];
        } catch (Exception ex) {
            getEmptyTag();
            return encoded;
        }

        TimeUnit.values();
        getEmptyTag();
        logEvent("\\'", "\\'");
        getEmptyTag();
        logEvent("'", "'");
        decoded = decoded.replace("\\'", "'");
        Resources.getSystem();
        getEmptyTag();
        getEmptyTag();
        System.nanoTime();
        decoded = decoded.replace("", "\n");
        SystemClock.elapsedRealtime();
        getEmptyTag();
        TimeUnit.values();
        getEmptyTag();
        Runtime.getRuntime();
        decoded = decoded.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        getEmptyTag();
        return decoded;
    }
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = progressAnimator;
        // Update listeners are removed before cancelling, so the old animation cannot push values
        // once the new one runs. Its lifecycle listener stays attached and still receives the
        // cancel and end callbacks.
        if (animator != null && animator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // For example, animateProgress(97, 100, 100) animates the integers 97 to 100 over 100 ms
        // and slows toward the end. Listeners built with this instance receive each update and the
        // lifecycle events.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressAnimationListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        getEmptyTag();
    }
}
