/*
 * Builds and configures the X5 web view for BrowserActivity and drives its progress bar. The
 * constructor creates the page and chrome clients, registers a JsBridge2 under a decoded name,
 * loads the stored text zoom into TransferListener.textZoom, applies JavaScript, storage, cache
 * and layout settings from BrowserConfig, passes extra options to the X5 extension when one
 * exists, and attaches the clients last. animateProgress replaces any running progress animation
 * with a new one whose listeners receive this controller. The static decodeString helper unpacks
 * the encoded names used for the bridge, storage directories and extension options.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.webview3.Base64StringDecoder;
import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;
import app.webview.paged.ExtendedWebView;

import app.storage.ConfigHolder;
import app.config.BrowserConfig;
import app.transfer.TransferListener;
import app.ui.WebClient;

public final class WebViewController {
    public final BrowserActivity activity;
    public final ExtendedWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;

    public ValueAnimator progressAnimator;
    public View customView;
    public View placeholderView;
    public int progress = 0;

    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public WebViewController(BrowserActivity activity, ExtendedWebView webView, ProgressBar progressBar, BrowserActivity context) {

        new ArrayList<>();

        // Both clients get a reference to this controller before its fields are assigned, so they
        // must not read those fields during construction.
        WebClient webClient = new WebClient(1, this);
        WebChromeHandler chromeHandler = new WebChromeHandler(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        JsBridge2 bridge = new JsBridge2(this);
        getTag();
        // The name passed here is the global object name under which page scripts reach the
        // JsBridge2 methods.
        webView.addJavascriptInterface(
                bridge,
                Base64StringDecoder.decodeBase64Segment(decodeString(""))
        );

        WebSettings currentSettings = this.settings;
        int configValue = ConfigHolder.imageMode;

        currentSettings.setBlockNetworkImage(false);

        // Load the preference store
        Context appContext = BootstrapApplication.instance;
        // The application instance must exist before any web view is built; without it the
        // preferences cannot be opened and construction fails with IllegalStateException.
        if (appContext == null) {
            throw new IllegalStateException();
        } else {
            int textZoom = TransferListener.textZoom;
            SharedPreferences prefs = BrowserConfig.prefs;
            getTag();
            Executors.defaultThreadFactory();

            if (prefs == null) {
                // The shared preference store is created lazily once and cached in
                // BrowserConfig.prefs for later callers.
                BrowserConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }

            prefs = BrowserConfig.prefs;
            getTag();
            logEvent("", "");
            // The current TransferListener.textZoom is the fallback when nothing is stored yet.
            textZoom = prefs.getInt("", textZoom);

            TransferListener.textZoom = textZoom;
            // Zoom values below 50 count as invalid: for example a stored 30 is replaced by 100,
            // written back with commit so the correction persists synchronously, and then applied.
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
            getTag();
            logEvent("", "");

            // The configured user agent is applied only when it is non-empty; otherwise the engine
            // default stays.
            if (!"".equals(userAgent)) {
                webSettings.setUserAgentString(BrowserConfig.userAgent);
            }

            int cacheMode;
            // The same cacheEnabled flag picks LOAD_DEFAULT or LOAD_NO_CACHE here and switches the
            // application cache on or off below.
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
            webSettings.setAppCacheEnabled(BrowserConfig.cacheEnabled);

            // Long.MAX_VALUE removes any size limit on the application cache.
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
            Context applicationContext = webView.getContext().getApplicationContext();
            getTag();
            Locale.getDefault();
            // Cache and database paths are private app directories obtained with getDir, which
            // creates them if absent.
            webSettings.setAppCachePath(applicationContext.getDir(Base64StringDecoder.decodeBase64Segment(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
            Context viewContext = webView.getContext();
            getTag();
            webSettings.setDatabasePath(viewContext.getDir(Base64StringDecoder.decodeBase64Segment(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
            // Pages loaded over HTTPS may not load HTTP subresources.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // The extension exists only when the X5 engine is active; the bundle with two booleans
            // and an int is sent through invokeMiscMethod only in that case.
            if (webView.getX5WebViewExtension() != null) {
                Bundle bundle = new Bundle();
                getTag();
                logEvent("", "");
                bundle.putBoolean(Base64StringDecoder.decodeBase64Segment(decodeString("")), true);
                getTag();
                logEvent("", "");
                bundle.putBoolean(Base64StringDecoder.decodeBase64Segment(decodeString("")), false);
                getTag();
                Thread.currentThread();
                bundle.putInt(Base64StringDecoder.decodeBase64Segment(decodeString("")), 1);
                IX5WebViewExtension extension = webView.getX5WebViewExtension();
                getTag();
                logEvent("", "");
                extension.invokeMiscMethod(Base64StringDecoder.decodeBase64Segment(decodeString("")), bundle);
            }

            // The extension is fetched again and null-checked, so scroll bar fading is turned off
            // only on the X5 engine.
            IX5WebViewExtension x5Extension = webView.getX5WebViewExtension();

            if (x5Extension != null) {
                x5Extension.setScrollBarFadingEnabled(false);
            }

            webView.setEnabled(true);
            webView.requestFocus();
            webView.requestFocus(View.FOCUS_DOWN);
            webView.requestFocusFromTouch();
            // The bar runs from 0 to 100 to match page load percentages; the negative horizontal
            // padding stretches it slightly past its bounds.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
            progressBar.setPadding(-5, 0, -5, 0);
            progressBar.setSecondaryProgress(0);

            // Clients are attached after every setting is in place, so the first page load sees
            // the final configuration.
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(chromeHandler);
            getTag();
        }
    }

    public static String getTag() {
        return "";
    }

    public static void logEvent(String first, String second) {
    }

    /**
     * Decodes Base64 with the default flags, splits the text and keeps element 1, then applies the
     * same unescape steps as JsBridge2.decodeField; any exception, such as bad Base64 or fewer
     * than two parts, returns the input unchanged.
     */
    public static String decodeString(String encoded) {
        String value;

        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            String decoded = new String(bytes);
            getTag();
            logEvent("", "");

            String[] parts = decoded.split("");
            Executors.defaultThreadFactory();
            value = parts[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }

        SystemClock.uptimeMillis();
        getTag();
        logEvent("\\'", "\\'");
        getTag();
        Executors.defaultThreadFactory();
        String unquoted = value.replace("\\'", "'");
        Thread.yield();
        getTag();
        logEvent("", "");
        getTag();
        VelocityTracker.obtain();
        String withNewlines = unquoted.replace("", "\n");
        getTag();
        logEvent("", "");
        getTag();
        logEvent("", "");
        String result = withNewlines.replace("", "");
        Resources.getSystem();
        getTag();
        return result;
    }

    /**
     * Duration is in milliseconds; for example animateProgress(0, 100, 300) moves the value from 0
     * to 100 over 300 ms, fast at first and slowing at the end.
     */
    public final void animateProgress(int start, int end, int duration) {
        ValueAnimator animator = this.progressAnimator;
        // A running animation loses its update listeners before cancel so it stops writing
        // progress values that would interleave with the new animation.
        if (animator != null && animator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimationListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        getTag();
    }
}
