/*
 * Handles page events from the browser engine for a WebViewController owner. It swaps the web view
 * for a full-screen custom view and back, and shows dialogs for JavaScript alerts, confirms and
 * geolocation prompts. It also hands permission requests and file choosers to the activity and
 * drives the progress bar and page title. State is shared through the owner's public fields and
 * through static flags in BrowserConfig and BootstrapApplication. onShowCustomView stores the view
 * and callback that onHideCustomView later detaches and notifies, so hiding depends on an earlier
 * show.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.ui.AlertDialogBuilder;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.bus.EventBus;
import app.tasks.TaskRunner;
import app.webview2.BrowserEvent;
import app.webview3.Base64StringDecoder;
import app.webview3.BootstrapApplication;
import app.webview3.BrowserActivity;

import app.config.BrowserConfig;

import app.browser.R;

public final class WebChromeHandler extends WebChromeClient {

    public final WebViewController owner;

    public WebChromeHandler(WebViewController host) {
        this.owner = host;
        new ArrayList<>();
        getTag();
    }

    public static String getTag() {
        return "";
    }
    public static void trace(String first, String second) {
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
            VelocityTracker.obtain();
            String text = new String(bytes);
            getTag();
            trace("", "");
            // Only the element at index 1 is kept. An array with fewer than two elements throws,
            // and the catch returns the input unchanged.
            String[] array = text.split("");
            Looper.getMainLooper();
            decoded = array[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }

        VelocityTracker.obtain();
        getTag();
        Locale.getDefault();
        getTag();
        trace("'", "'");
        decoded = decoded.replace("\\'", "'");
        TimeUnit.values();
        getTag();
        trace("", "");
        getTag();
        VelocityTracker.obtain();
        decoded = decoded.replace("", "\n");
        Calendar.getInstance();
        getTag();
        Collections.emptyList();
        getTag();
        TimeUnit.values();
        decoded = decoded.replace("", "");
        VelocityTracker.obtain();
        getTag();
        return decoded;
    }

    @Override
    public void onHideCustomView() {
        // With custom views disabled, onShowCustomView never attaches a view, so there is nothing
        // to undo here.
        if (!BrowserConfig.customViewDisabled) {
            // A null customView means no full-screen view is active, either because none was shown
            // or because it was already hidden. Returning early avoids dereferencing it below.
            if (owner.customView == null) {
                getTag();
                return;
            }
            Context context = owner.context;
            Activity activity = (Activity) context;
            String screenOrientation = BrowserConfig.orientation;
            getTag();
            trace("", "");
            // Portrait is requested when the configured orientation differs from the decoded
            // constant, and landscape when it matches.
            activity.setRequestedOrientation(!screenOrientation.equals(decodeString("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The view is hidden and removed from the decor view that onShowCustomView added it
            // to. The field is then cleared, so a later show is accepted instead of being rejected
            // as a duplicate.
            owner.customView.setVisibility(View.GONE);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.removeView(owner.customView);
            owner.customView = null;
            // The engine is told through the callback stored by onShowCustomView. This throws if
            // that callback was never set.
            owner.customViewCallback.onCustomViewHidden();
            // This restores the web view that onShowCustomView hid.
            owner.webView.setVisibility(View.VISIBLE);
            // The configured fullscreen setting is reapplied, replacing the fullscreen that
            // onShowCustomView forced on.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).applyFullscreen(BrowserConfig.fullscreen);
            }
        }
        getTag();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The view is inflated once and cached on the owner, so every later call returns the same
        // instance.
        if (owner.placeholderView == null) {
            owner.placeholderView = LayoutInflater.from(owner.context).inflate(R.layout.video_loading, null);
        }
        View placeholderView = owner.placeholderView;
        getTag();
        return placeholderView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Both buttons complete the same JsResult through a JsResultListener; only the integer
        // passed differs between them. Returning true tells the engine the alert is handled here,
        // so it shows no dialog of its own.
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(this.owner.context);
            builder.title = this.owner.context.getString(R.string.dialog_title);
            builder.message = message;
            builder.positiveText = this.owner.context.getString(R.string.button_ok);
            builder.positiveListener = new JsResultListener(result, 1);
            builder.negativeText = this.owner.context.getString(R.string.button_cancel);
            builder.negativeListener = new JsResultListener(result, 0);
            builder.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the result is cancelled so the page's
            // script does not wait forever.
            result.cancel();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        AlertDialogBuilder builder = new AlertDialogBuilder(this.owner.context);
        builder.title = this.owner.context.getString(R.string.confirm_title);
        builder.message = message;
        builder.positiveText = this.owner.context.getString(R.string.button_ok);
        // The confirm listeners use their own pair of integer codes, separate from the pair used
        // by onJsAlert.
        builder.positiveListener = new JsResultListener(result, 3);
        builder.negativeText = this.owner.context.getString(R.string.button_cancel);
        builder.negativeListener = new JsResultListener(result, 2);
        builder.show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Activity activity = (Activity)this.owner.context;
        // The request is passed with this handler to a TaskRunner posted on the UI thread. This
        // method neither grants nor denies it itself.
        activity.runOnUiThread(new TaskRunner(this, 11, request));
        getTag();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        getTag();
        trace("", "");
        // The prompt text is built from a decoded prefix, the host of the current page URL and a
        // decoded suffix.
        String prefix = Base64StringDecoder.decodeBase64Segment(decodeString(""));

        try {
            AlertDialogBuilder dialog = new AlertDialogBuilder(owner.context);
            dialog.title = owner.context.getString(R.string.dialog_title);
            // A missing or unparsable page URL throws here, and the empty catch below then skips
            // the dialog entirely.
            StringBuilder builder = new StringBuilder(prefix).append(new URL(owner.webView.getUrl()).getHost());
            getTag();
            trace("", "");
            dialog.message = builder.append(Base64StringDecoder.decodeBase64Segment(decodeString(""))).toString();
            getTag();
            VelocityTracker.obtain();
            String allowText = Base64StringDecoder.decodeBase64Segment(decodeString(""));
            // Allow hands the engine's callback and the requesting origin to a
            // GeolocationListener. Deny goes to a UiThreadTask built with this handler.
            GeolocationListener allowListener = new GeolocationListener(this, callback, origin);
            dialog.positiveText = allowText;
            dialog.positiveListener = allowListener;
            getTag();
            ViewConfiguration.getPressedStateDuration();
            String denyText = Base64StringDecoder.decodeBase64Segment(decodeString(""));
            UiThreadTask denyListener = new UiThreadTask(0, this);
            dialog.negativeText = denyText;
            dialog.negativeListener = denyListener;
            dialog.show();
        } catch (Exception e) {
        }

        // The base class's handling runs afterwards, whether or not the dialog appeared.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        getTag();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        int progress = owner.progress;
        // Once the stored progress is at least 95 and the engine reports at least 40, the bar
        // animates to 100. For example, progress 97 with newProgress 50 calls animateProgress(97,
        // 100, 100).
        if (progress >= 95 && newProgress >= 40) {
            owner.animateProgress(progress, 100, 100);
        }
        // The thresholds are independent. For example, newProgress 50 hides the bar but leaves a
        // hidden web view hidden until progress reaches 60.
        if (newProgress >= 40 && owner.progressBar.getVisibility() == View.VISIBLE) {
            owner.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && owner.webView.getVisibility() != View.VISIBLE) {
            owner.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        getTag();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        getTag();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity activity = this.owner.activity;
        // The owner's activity may be null, and the title is only forwarded when it is present.
        if (activity != null) {
            activity.setPageTitle(title);
        }
        getTag();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        getTag();
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // The event is posted and both BootstrapApplication flags are set to true on every call,
        // before any check of whether custom views are allowed.
        BrowserEvent event = new BrowserEvent(332341);
        EventBus.getInstance().post(event);
        BootstrapApplication.enabled = true;
        BootstrapApplication.debugMode = true;

        Context context = owner.context;
        // Fullscreen is forced only when custom views are allowed. onHideCustomView later
        // reapplies the configured value.
        if (context instanceof BrowserActivity && !BrowserConfig.customViewDisabled) {
            ((BrowserActivity) context).applyFullscreen(true);
        }

        if (BrowserConfig.customViewDisabled) {
            // When custom views are disabled, the engine is told at once that the view is hidden,
            // and nothing is attached.
            customViewCallback.onCustomViewHidden();
        } else {
            // The web view is hidden before the duplicate check, so a rejected second view still
            // leaves it hidden until onHideCustomView runs.
            owner.webView.setVisibility(View.GONE);
            if (owner.customView != null) {
                // A custom view is already shown; reject the new one
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                getTag();
                return;
            }

            // A view can have only one parent. Adding a view that still has one throws
            // IllegalStateException, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The view and callback are kept on the owner so that onHideCustomView can remove the
            // view and notify the engine.
            owner.customView = view;
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            decorView.addView(owner.customView, layoutParams);
            owner.customViewCallback = customViewCallback;
        }

        // This branch runs even when custom views are disabled. It needs the context to be a
        // BrowserActivity with a popupMenu, and it starts a PopupDismissTask thread with that
        // popup.
        if (BrowserConfig.showMenuOnCustomView) {
            BrowserActivity mainActivity = (BrowserActivity) context;
            PopupWindow popupWindow = mainActivity.popupMenu;
            popupWindow.showAsDropDown(mainActivity.findViewById(R.attr.popup_anchor));

            new PopupDismissTask(popupWindow).start();
        }

        // Each path that returns reaches the base implementation exactly once; the rejection
        // branch calls it before its early return.
        super.onShowCustomView(view, customViewCallback);
        getTag();
    }

    @Override
    public boolean onShowFileChooser(WebView source, ValueCallback callback, FileChooserParams fileChooserParams) {
        Context context = this.owner.context;
        ((BrowserActivity)context).uploadCallback = callback;
        ((BrowserActivity)context).showOptionsMenu();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void openFileChooser(ValueCallback uploadFile, String acceptType, String ignored) {
        Context context = this.owner.context;
        ((BrowserActivity)context).filePathCallback = uploadFile;
        ((BrowserActivity)context).showOptionsMenu();
        getTag();
    }

}
