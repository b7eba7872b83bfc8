/*
 * Routes WebView callbacks for two kinds of host: with mode 0 the target is a BrowserActivity
 * page, and with any other value it is a WebViewController. Every override switches on mode and
 * casts target to match. In mode 0, a finished page gets theme color sampling, a delayed handler
 * message, a nav button refresh and several evaluated scripts, and link clicks are checked against
 * the configured URL rules. In the controller modes, page start and finish report back to the
 * owning activity, SSL errors in mode 1 cancel the load, and link clicks are either handed to
 * another app through an Intent or loaded in place with a reset progress bar. Script and prefix
 * strings come from running stored text through decodeString and then
 * Base64StringDecoder.decodeBase64Segment.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.webview.WebViewController;
import app.webview3.BrowserActivity;
import app.webview3.Base64StringDecoder;

import app.transfer.TransferListener;
import app.config.BrowserConfig;

public final class WebClient extends WebViewClient {
    // 0: target is a BrowserActivity; any other value: target is a WebViewController
    public final int mode;
    /**
     * Cast to BrowserActivity or WebViewController at each use according to mode, so a target of
     * the other type fails with ClassCastException at the first callback that reaches a cast. Mode
     * 1 and larger values share the controller paths, except where a case 1 branch is written.
     */
    public final Object target;

    /**
     * Stores mode and target as given, with no check that the two agree.
     */
    public WebClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    public static void ignore(String first, String second) {
    }

    public static String emptyString() {
        return "";
    }

    // Base64-decodes the value and cleans up the second segment; returns the input unchanged if that fails
    public static String decodeString(String value) {
        String stage0;
        // Only the decode, split and index steps sit inside the try. Invalid Base64 raises
        // IllegalArgumentException, and decoded text with fewer than two segments raises
        // ArrayIndexOutOfBoundsException; either one returns value as given.
        try {
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            // Bytes become text with the platform default charset, which is UTF-8 on Android.
            String plain = new String(decoded);
            emptyString();
            ignore("", "");
            String[] parts = plain.split("");
            System.nanoTime();
            // Index 1 is the second segment; the first segment and any after the second are
            // dropped.
            stage0 = parts[1];
        } catch (Exception e) {
            emptyString();
            return value;
        }
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        ignore("", "");
        emptyString();
        Runtime.getRuntime();
        // Three replacements run in order on the kept segment, and the second inserts line breaks.
        // Reordering them can change what the first and third find to match.
        String stage1 = stage0.replace("", "");
        emptyString();
        ignore("", "");
        emptyString();
        Locale.getDefault();
        String stage2 = stage1.replace("", "\n");
        Runtime.getRuntime();
        emptyString();
        emptyString();
        SystemClock.elapsedRealtime();
        String stage3 = stage2.replace("", "");
        Thread.yield();
        emptyString();
        return stage3;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            case 0:
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(webView, url);
                emptyString();
                return webResourceResponse;
            // Mode 1 returns null, so the WebView fetches every resource itself without the
            // superclass hook; mode 0 and the other modes return whatever the superclass returns.
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse defaultResponse = super.shouldInterceptRequest(webView, url);
                emptyString();
                return defaultResponse;
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        // Each branch does the same thing, so resource loads behave alike in every mode.
        switch (this.mode) {
            case 0:
                super.onLoadResource(webView, url);
                emptyString();
                return;
            case 1:
                super.onLoadResource(webView, url);
                emptyString();
                return;
            default:
                super.onLoadResource(webView, url);
                emptyString();
                return;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (this.mode) {
            case 0:
                super.onPageStarted(webView, url, favicon);
                emptyString();
                return;
            // Mode 1 passes the starting URL to the owning activity if one is attached and skips
            // the superclass call; with a null activity the start goes unreported.
            case 1:
                BrowserActivity browserActivity = ((WebViewController) this.target).activity;
                if (browserActivity != null) {
                    browserActivity.handleInputUrl(url);
                }
                emptyString();
                return;
            default:
                super.onPageStarted(webView, url, favicon);
                emptyString();
                return;
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 0:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                return;
            // Mode 1 cancels through the handler, so a page with a certificate error is not shown;
            // the other modes leave the decision to the superclass.
            case 1:
                sslErrorHandler.cancel();
                emptyString();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                return;
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 0:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 0: {
                super.onPageFinished(webView, url);
                String themeColor = BrowserConfig.themeColor;
                emptyString();
                String extraScript = "";
                ignore("", "");
                // A color is sampled from the rendered page only when themeColor equals the
                // compared literal. It reads the pixel at x 100, y 3 of the drawing cache, which
                // needs a cache at least 101 pixels wide and 4 high or getPixel throws
                // IllegalArgumentException. A null cache skips the sampling.
                if ("".equals(themeColor)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        TransferListener.applyPageColor((BrowserActivity) this.target, drawingCache.getPixel(100, 3));
                    }
                }
                ((BrowserActivity) this.target).delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // The delayed message (what 0, after 5000 ms) is queued on every finished page
                // before this check. Build.VERSION.SDK is the API level as a string, so parseInt
                // yields for example 16 on Jelly Bean, the first level where updateNavButtons
                // runs.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((BrowserActivity) this.target).updateNavButtons();
                }
                // A configured injected script runs separately from the scripts below whenever it
                // differs from the compared literal; the null callback discards its result.
                if (!"".equals(BrowserConfig.injectedScript)) {
                    ((BrowserActivity) this.target).x5WebView.evaluateJavascript(BrowserConfig.injectedScript, null);
                }
                // The default script runs unless defaultScriptDisabled is set.
                if (!BrowserConfig.defaultScriptDisabled) {
                    WebView pageView = ((BrowserActivity) this.target).x5WebView;
                    emptyString();
                    ignore("", "");
                    pageView.evaluateJavascript(Base64StringDecoder.decodeBase64Segment(decodeString("")), null);
                }
                WebView pageView = ((BrowserActivity) this.target).x5WebView;
                emptyString();
                SystemClock.uptimeMillis();
                // The last script is built in order: a leading part, the optional part only when
                // optionalScriptEnabled is set, then a trailing part. All three are evaluated in
                // one call, so they run together and in that order.
                StringBuilder sb = new StringBuilder(Base64StringDecoder.decodeBase64Segment(decodeString("")));
                if (BrowserConfig.optionalScriptEnabled) {
                    emptyString();
                    ignore("", "");
                    extraScript = Base64StringDecoder.decodeBase64Segment(decodeString(""));
                }
                sb.append(extraScript);
                emptyString();
                SystemClock.elapsedRealtime();
                sb.append(Base64StringDecoder.decodeBase64Segment(decodeString("")));
                pageView.evaluateJavascript(sb.toString(), null);
                emptyString();
                return;
            }
            default: {
                // In the controller modes the loading bar is hidden and the page shown first. The
                // title is then passed to the activity, where onPageStarted passes the URL, and
                // the superclass runs last.
                WebViewController webViewController = (WebViewController) this.target;
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                BrowserActivity browserActivity = webViewController.activity;
                if (browserActivity != null) {
                    browserActivity.handleInputUrl(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (this.mode) {
            // Mode 1 routes the request-based callback into the String overload so both entry
            // points make the same decision; other modes keep the superclass result.
            case 1:
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.mode) {
            case 0: {
                // Mode 0: web URLs stay in the WebView unless URL rules are configured and none of
                // them matches. Non-web URLs go to openExternalUri and are consumed by returning
                // true.
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                if (BrowserActivity.isWebUrl(browserActivity, url.toLowerCase())) {
                    String whitelist = BrowserConfig.allowedUrlRules;
                    emptyString();
                    Collections.emptySet();
                    if (!whitelist.equals("")) {
                        String entries = BrowserConfig.allowedUrlRules;
                        emptyString();
                        ignore("", "");
                        boolean matched = false;
                        for (String entry : entries.split("")) {
                            if (url.toLowerCase().contains(entry.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            BrowserActivity.openChooser(browserActivity.context, url);
                            return true;
                        }
                    }
                    return false;
                }
                BrowserActivity.openExternalUri(browserActivity, url);
                return true;
            }
            default: {
                // Controller modes: every break out of loadInPage, including any exception during
                // the checks, skips the hand-off and lets the WebView load the URL itself.
                WebViewController webViewController = (WebViewController) this.target;
                loadInPage:
                {
                    Uri uri;
                    boolean startsWith;
                    try {
                        emptyString();
                        Calendar.getInstance();
                        // URLs with any of the first three prefixes, or with no scheme, are loaded
                        // in place before any Intent is considered.
                        if (url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        ignore("", "");
                        if (url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                            break loadInPage;
                        }
                        emptyString();
                        String prefix = Base64StringDecoder.decode("");
                        ignore(prefix, prefix);
                        if (url.startsWith(prefix)) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        emptyString();
                        ignore("", "");
                        startsWith = url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")));
                    } catch (Exception e) {
                        break loadInPage;
                    }
                    emptyString();
                    SystemClock.elapsedRealtime();
                    String externalPrefix = Base64StringDecoder.decodeBase64Segment(decodeString(""));
                    try {
                        // A URL that starts with the prefix tested just above skips this chain and
                        // goes straight to the Intent. Otherwise it must match one of the chained
                        // prefixes or externalPrefix. A URL that matches none returns true, so the
                        // WebView neither loads it nor opens anything.
                        if (!startsWith) {
                            emptyString();
                            ignore("", "");
                            if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                                emptyString();
                                TimeUnit.values();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    ignore("", "");
                                    if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                                        emptyString();
                                        ignore("", "");
                                        if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                                            emptyString();
                                            ignore("", "");
                                            if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                                                emptyString();
                                                SystemClock.uptimeMillis();
                                                if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                                                    emptyString();
                                                    ignore("", "");
                                                    if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))
                                                            && !url.startsWith(externalPrefix)) {
                                                        emptyString();
                                                        ignore("", "");
                                                        if (!url.startsWith(Base64StringDecoder.decodeBase64Segment(decodeString("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(externalPrefix);
                        emptyString();
                        ignore("", "");
                        // A matched URL is sent to startActivity as an Intent with the stored
                        // action and the parsed uri, and true keeps the WebView from loading it.
                        // If startActivity throws, for instance when no app handles the Intent,
                        // control drops to the in-page load.
                        String action = Base64StringDecoder.decodeBase64Segment(decodeString(""));
                        Intent intent = new Intent(action, uri);
                        webViewController.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // a failed hand-off falls back to loading the URL in the page
                    }
                }
                // In-page load: progress is reset to 0 and the bar shown, then animateProgress is
                // given 0, 95 and 400. Returning false lets the WebView load the URL.
                webViewController.progress = 0;
                ProgressBar progressBar = webViewController.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewController.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
