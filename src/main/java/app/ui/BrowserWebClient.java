/*
 * Handles WebView navigation and page-lifecycle callbacks for one of two hosts picked by mode. In
 * mode 0 the host is cast to BrowserActivity. In mode 1, and in the default branches that cast, it
 * is cast to WebViewSetup, so a host that does not match the mode makes those casts throw
 * ClassCastException. In mode 0, web links are checked against the configured allow rules, other
 * links go to an external handler, and configured scripts run when a page finishes. In mode 1, the
 * request-based override forwards to the string-based one, which either keeps a URL in the view
 * under a progress bar or hands it to an activity through an intent.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.WebViewSetup;
import app.webview3.BrowserActivity;
import app.webview3.Base64StringDecoder;

import app.config.BrowserConfig;

public final class BrowserWebClient extends WebViewClient {

    /**
     * Picks the branch in every callback and so decides how host is cast: 0 expects a
     * BrowserActivity, while 1 and the default branches that cast expect a WebViewSetup.
     */
    public final int mode;
    /**
     * Kept as Object so one client class can serve both host types; each callback casts it
     * according to mode.
     */
    public final Object host;

    public BrowserWebClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        emptyString();
    }

    /**
     * In mode 1 the default behaviour is skipped and the starting URL is passed to the attached
     * activity's URL handling; other modes defer to the default.
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                BrowserActivity controller = ((WebViewSetup) host).activity;
                // A WebViewSetup may have no activity attached, and in that case the started URL
                // is simply not reported.
                if (controller != null) {
                    controller.handleInputUrl(url);
                }
                emptyString();
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
                emptyString();
        }
    }

    /**
     * Mode 1 pulls the URL string out of the request and reuses the string-based override, so both
     * API entry points make the same decision.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 1:
                super.onLoadResource(view, url);
                emptyString();
                return;
            default:
                super.onLoadResource(view, url);
                emptyString();
        }
    }

    /**
     * Mode 1 returns null for every request, so the WebView fetches all resources itself; other
     * modes pass through the default response.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                emptyString();
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                emptyString();
                return response;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
        }
    }

    /**
     * Returns false to let the WebView load the URL and true when the URL was handed elsewhere or
     * dropped.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String rawUrl) {
        switch (mode) {
            case 0: {
                BrowserActivity controller = (BrowserActivity) host;
                boolean blocked;
                // Only the lowercased URL is tested as a web URL; web URLs stay in the view unless
                // allow rules exist and none of them match.
                if (BrowserActivity.isWebUrl(controller, rawUrl.toLowerCase())) {
                    String allowRules = BrowserConfig.allowedUrlRules;
                    emptyString();
                    doNothing("", "");
                    // An empty rule setting turns filtering off, so every web URL then loads in
                    // place.
                    if (!allowRules.equals("")) {
                        String rules = BrowserConfig.allowedUrlRules;
                        emptyString();
                        doNothing("", "");
                        boolean matched = false;
                        // One matching part is enough to allow the URL, and the comparison
                        // lowercases both sides.
                        for (String part : rules.split("")) {
                            if (rawUrl.toLowerCase().contains(part.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            // The chooser has taken the URL, so true stops the WebView from
                            // loading it as well.
                            BrowserActivity.openChooser(controller.context, rawUrl);
                            return true;
                        }
                    }
                    blocked = false;
                } else {
                    // A non-web URL goes to an external handler and is never loaded in the view.
                    BrowserActivity.openExternalUri(controller, rawUrl);
                    blocked = true;
                }
                return blocked;
            }
            default: {
                WebViewSetup setup = (WebViewSetup) host;
                boolean blocked = true;
                boolean loadInView = false;
                boolean schemeMatched = false;
                Uri uri = null;
                // Three prefix tests and a URL without a scheme each keep the URL in the view; uri
                // is parsed only after the prefix tests fail, and it later becomes the intent
                // data.
                try {
                    emptyString();
                    if (rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                        loadInView = true;
                    } else {
                        emptyString();
                        if (rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                            loadInView = true;
                        } else {
                            emptyString();
                            String plainPrefix = Base64StringDecoder.decode("");
                            doNothing(plainPrefix, plainPrefix);
                            if (rawUrl.startsWith(plainPrefix)) {
                                loadInView = true;
                            } else {
                                uri = Uri.parse(rawUrl);
                                if (TextUtils.isEmpty(uri.getScheme())) {
                                    loadInView = true;
                                } else {
                                    emptyString();
                                    schemeMatched = rawUrl.startsWith(
                                            Base64StringDecoder.decodeBase64Segment(decodeText("")));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // Any exception during these checks falls back to loading in the view instead
                    // of breaking the callback.
                    loadInView = true;
                }
                // Only a URL that has a scheme and missed every in-view test reaches the intent
                // path.
                if (!loadInView) {
                    emptyString();
                    ViewConfiguration.getPressedStateDuration();
                    String externalPrefix = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                    try {
                        // When schemeMatched is true the prefix chain is skipped and the intent is
                        // launched at once; otherwise the URL must start with one of the listed
                        // prefixes or it is neither loaded nor launched.
                        if (!schemeMatched) {
                            emptyString();
                            doNothing("", "");
                            if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                                emptyString();
                                doNothing("", "");
                                if (!rawUrl.startsWith("")) {
                                    emptyString();
                                    doNothing("", "");
                                    if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                                        emptyString();
                                        doNothing("", "");
                                        if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                                            emptyString();
                                            doNothing("", "");
                                            if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                                                emptyString();
                                                doNothing("", "");
                                                if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                                                    emptyString();
                                                    doNothing("", "");
                                                    if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))
                                                            && !rawUrl.startsWith(externalPrefix)) {
                                                        emptyString();
                                                        doNothing("", "");
                                                        if (!rawUrl.startsWith(Base64StringDecoder.decodeBase64Segment(decodeText("")))) {
                                                            // Here blocked is still true, so the navigation is
                                                            // cancelled without opening anything.
                                                            return blocked;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        rawUrl.startsWith(externalPrefix);
                        emptyString();
                        ViewConfiguration.getPressedStateDuration();
                        // If startActivity throws, for example ActivityNotFoundException when
                        // nothing handles the intent, the empty catch lets control fall through to
                        // load the URL in the view.
                        Intent intent = new Intent(Base64StringDecoder.decodeBase64Segment(decodeText("")), uri);
                        setup.context.startActivity(intent);
                        return blocked;
                    } catch (Exception ignored) {
                    }
                }
                // Reached for every URL loaded in place: progress restarts at 0 and the bar
                // becomes visible; in this mode onPageFinished hides it again.
                setup.progress = 0;
                setup.progressBar.setProgress(0);
                setup.progressBar.setVisibility(View.VISIBLE);
                setup.animateProgress(0, 95, 400);
                // False hands the load back to the WebView.
                return false;
            }
        }
    }

    /**
     * Mode 1 cancels the load on any SSL error; other modes defer to the default handler.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                handler.cancel();
                emptyString();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                emptyString();
        }
    }

    /**
     * Mode 0 schedules message 0 on the activity's delay handler after 5000 ms, refreshes the
     * navigation buttons, and then evaluates up to three scripts in a fixed order.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                BrowserActivity controller = (BrowserActivity) host;
                controller.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so it is parsed before being
                // compared with JELLY_BEAN (16).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    controller.updateNavButtons();
                }
                String injectedScript = BrowserConfig.injectedScript;
                emptyString();
                doNothing("", "");
                // The configured script runs only when the setting is non-empty, and the built-in
                // one runs unless it is disabled.
                if (!"".equals(injectedScript)) {
                    controller.systemWebView.evaluateJavascript(BrowserConfig.injectedScript, null);
                }
                if (!BrowserConfig.defaultScriptDisabled) {
                    controller.systemWebView.evaluateJavascript(
                            Base64StringDecoder.decodeBase64Segment(decodeText("")),
                            null
                    );
                }
                // The third script is built from a base part, an optional middle part when
                // optionalScriptEnabled is set, and a closing part, and it is evaluated as one
                // string.
                StringBuilder builder = new StringBuilder(
                        Base64StringDecoder.decodeBase64Segment(decodeText(""))
                );
                if (BrowserConfig.optionalScriptEnabled) {
                    emptyString();
                    builder.append(
                            Base64StringDecoder.decodeBase64Segment(decodeText(""))
                    );
                }
                emptyString();
                doNothing("", "");
                builder.append(
                        Base64StringDecoder.decodeBase64Segment(decodeText(""))
                );
                controller.systemWebView.evaluateJavascript(builder.toString(), null);
                emptyString();
                return;
            }
            default: {
                // For other modes, finishing a load hides the progress bar, shows the WebView and
                // reports the page title, not the URL, to the activity.
                WebViewSetup setup = (WebViewSetup) host;
                setup.progressBar.setVisibility(View.GONE);
                setup.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = setup.activity;
                if (activity != null) {
                    activity.handleInputUrl(view.getTitle());
                }
                super.onPageFinished(view, url);
                emptyString();
            }
        }
    }

    // Decodes an obfuscated string literal; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String value) {
        // Flag 0 is Base64.DEFAULT; invalid Base64 and a split with fewer than two pieces (the [1]
        // index) both end in the catch below.
        try {
            String decoded = new String(
                    Base64.decode(value, 0)
            ).split("")[1]
                    .replace("", "")
                    .replace("", "\n")
                    .replace("", "");
            emptyString();
            return decoded;
        } catch (Exception ignored) {
            emptyString();
            return value;
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void doNothing(String left, String right) {
    }
}
