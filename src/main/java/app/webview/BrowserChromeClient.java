/*
 * Connects WebView browser events to the shared WebViewSetup holder and its host activity: it
 * shows and removes full-screen custom views, changes progress-bar and WebView visibility as a
 * page loads, shows JavaScript alert and confirm dialogs, and forwards file-chooser and permission
 * requests. State is shared only through the holder: onShowCustomView stores the view and its
 * callback, and onHideCustomView later removes that view, clears it and invokes the callback.
 * decodeField turns Base64-wrapped constants into plain text for comparisons. Most callbacks cast
 * holder.context to Activity or BrowserActivity, so they need a host of that type.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.R;

import app.config.BrowserConfig;

import app.bus.EventBus;

import app.ui.AlertDialogBuilder;

import app.tasks.TaskRunner;

import app.webview2.BrowserEvent;

import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class BrowserChromeClient extends WebChromeClient {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Shared state read and written by every callback: context, webView, progressBar, progress,
     * loadingView, customView and customViewCallback.
     */
    public final WebViewSetup holder;

    public BrowserChromeClient(WebViewSetup holder) {
        this.holder = holder;
        new ArrayList<>();
        defaultFlag();
    }

    public static String defaultFlag() {
        StringBuilder builder = new StringBuilder();
        builder.append("fniofmd");
        builder.append("1yxj");
        return builder.toString();
    }

    // Does nothing.
    public static void ignore(String first, String second) {}

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeField(String param) {
        String text;
        try {
            SystemClock.elapsedRealtime();
            // Decoding with Base64.DEFAULT and splitting on the three-character separator keeps
            // only the text between the first and second separator. Input that is not valid
            // Base64, or that has no separator, throws, and the catch returns the argument
            // unchanged.
            byte[] decodedOther = Base64.decode(param, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            // The byte-to-text conversion uses the platform default charset.
            String decoded = new String(decodedOther);
            defaultFlag();
            Parcel.obtain();
            String[] parts = decoded.split("\u00f9\ue7c8\u010d");
            ViewConfiguration.getLongPressTimeout();
            text = parts[1];
        } catch (Exception e) {
            defaultFlag();
            return param;
        }
        System.currentTimeMillis();
        defaultFlag();
        ignore("\\'", "\\'");
        defaultFlag();
        ignore("'", "'");
        // Unescaping runs in a fixed order: escaped single quotes become plain quotes, the
        // two-character sequence backslash-n becomes a real newline, and backslash-r sequences are
        // removed.
        String unescapedQuotes = text.replace("\\'", "'");
        Thread.yield();
        defaultFlag();
        defaultFlag();
        Parcel.obtain();
        String withNewlines = unescapedQuotes.replace("\\n", "\n");
        Thread.currentThread();
        defaultFlag();
        ignore("\\r", "\\r");
        defaultFlag();
        System.nanoTime();
        String result = withNewlines.replace("\\r", "");
        Collections.emptyList();
        defaultFlag();
        return result;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The layout is inflated on the first call only, with no parent, and then cached in the
        // holder, so every later call returns the same View instance.
        if (holder.loadingView == null) {
            holder.loadingView = LayoutInflater.from(holder.context).inflate(R.layout.video_loading, null);
        }
        View ret = holder.loadingView;
        defaultFlag();
        return ret;
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stores a view, so teardown is
        // skipped entirely. A null customView, for example on a second hide call, also means there
        // is nothing to remove.
        if (!BrowserConfig.customViewDisabled) {
            if (holder.customView == null) {
                defaultFlag();
                return;
            }
            Context context = holder.context;
            defaultFlag();
            // When fullscreen ends, the activity is set to landscape if BrowserConfig.orientation
            // matches the decoded constant, and to portrait otherwise.
            ignore("x5THlsSPw7nun4jEjWZhbHNlw7nun4jEjceWx5zEjw==", "x5THlsSPw7nun4jEjWZhbHNlw7nun4jEjceWx5zEjw==");
            ((Activity) context).setRequestedOrientation(BrowserConfig.orientation.equals(BrowserChromeClient.decodeField("x5THlsSPw7nun4jEjWZhbHNlw7nun4jEjceWx5zEjw==")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            holder.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(holder.customView);
            // customView is cleared before the WebView is notified, so the single-view guard in
            // onShowCustomView accepts the next fullscreen request.
            holder.customView = null;
            holder.customViewCallback.onCustomViewHidden();
            holder.webView.setVisibility(View.VISIBLE);
            // Fullscreen is restored to its configured value only when the host is a
            // BrowserActivity.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).applyFullscreen(BrowserConfig.fullscreen);
            }
        }
        defaultFlag();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // holder.progress is the bar's current value. For example, with progress 96 and
        // newProgress 70, the bar is animated from 96 to 100. Below 40 nothing is animated.
        int progress = holder.progress;
        if (progress >= 95 && newProgress >= 40) {
            holder.animateProgress(progress, 100, 100);
        }

        if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE) {
            // hide progress bar early
            holder.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE) {
            // show web view quite early
            holder.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        defaultFlag();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        defaultFlag();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The page title reaches the activity only when the holder has an activity reference;
        // otherwise it is dropped.
        if (holder.activity != null) holder.activity.setPageTitle(title);
        defaultFlag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        defaultFlag();
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // The event post and both BootstrapApplication flags run on every call, before the
        // disabled check, so they happen even when custom views are off.
        BrowserEvent event = new BrowserEvent(332341);
        EventBus.getInstance().post(event);
        BootstrapApplication.enabled = true;
        BootstrapApplication.debugMode = true;
        Context context = holder.context;
        if (context instanceof BrowserActivity && !BrowserConfig.customViewDisabled) {
            ((BrowserActivity) context).applyFullscreen(true);
        }
        if (BrowserConfig.customViewDisabled) {
            // With custom views disabled, the WebView is told at once that the view is hidden, and
            // the page stays visible.
            callback.onCustomViewHidden();
        } else {
            holder.webView.setVisibility(View.GONE);
            // Only one custom view is kept at a time. A second request is rejected through its
            // callback, while the WebView stays hidden from the step above.
            if (holder.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                defaultFlag();
                return;
            }
            // A View can have only one parent, and addView throws IllegalStateException for a view
            // that is still attached, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(holder.customView, params);
            // The callback is kept so that onHideCustomView can report the exit to the WebView.
            holder.customViewCallback = callback;
        }
        // This branch casts the context to BrowserActivity without a check, and it runs whether or
        // not custom views are disabled.
        if (BrowserConfig.showMenuOnCustomView) {
            PopupWindow menu = ((BrowserActivity) context).popupMenu;
            menu.showAsDropDown(((BrowserActivity) context).findViewById(R.attr.menu_anchor));
            new PopupDismissTask(menu).start();
        }
        super.onShowCustomView(view, callback);
        defaultFlag();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity) holder.context).filePathCallbackLegacy = filePathCallback;
        ((BrowserActivity) holder.context).showOptionsMenu();
        // Returning true tells the WebView that the app owns filePathCallback, so the activity
        // must later deliver a result through it.
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        Context context = holder.context;
        try {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.title = context.getString(R.string.alert_title);
            dialogBuilder.message = message;
            dialogBuilder.positiveText = context.getString(R.string.ok);
            // DialogResultListener receives the JsResult with code 1 for the positive button and 0
            // for the negative button.
            dialogBuilder.positiveListener = new DialogResultListener(result, 1);
            dialogBuilder.negativeText = context.getString(R.string.cancel);
            dialogBuilder.negativeListener = new DialogResultListener(result, 0);
            dialogBuilder.show();
        } catch (Exception ignored) {
            // If the dialog cannot be built or shown, the result is cancelled so that the page's
            // alert() call still returns.
            result.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // Unlike onJsAlert, this method has no try/catch, so an exception while building or
        // showing the dialog propagates to the caller. Codes 3 and 2 go to the positive and
        // negative listeners.
        Context context = holder.context;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
        dialogBuilder.title = context.getString(R.string.confirm_title);
        dialogBuilder.message = message;
        dialogBuilder.positiveText = context.getString(R.string.ok);
        dialogBuilder.positiveListener = new DialogResultListener(result, 3);
        dialogBuilder.negativeText = context.getString(R.string.cancel);
        dialogBuilder.negativeListener = new DialogResultListener(result, 2);
        dialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Activity activity = (Activity) holder.context;
        // The request is handled on the UI thread through TaskRunner with code 10. holder.context
        // must be an Activity.
        activity.runOnUiThread(new TaskRunner(this, 10, request));
        defaultFlag();
    }
}
