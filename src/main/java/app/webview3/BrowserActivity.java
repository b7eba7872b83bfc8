/*
 * Builds the browser screen and sets up both engines on it, but shows only one: X5 when its
 * extension is present, the system view otherwise. Loading and the back and forward buttons all
 * branch on currentView, so that field must name the shown engine. Upload callbacks wait in the
 * three callback fields. showOptionsMenu offers the sources, and onActivityResult or
 * cancelFileChooser answers and clears the callbacks.
 */
package app.webview3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.R;
import app.config.BrowserConfig;
import app.tasks.TitleFocusListener;
import app.ui.BrowserWebClient;
import app.ui.CancelDialogListener;
import app.ui.ChooserDialogListener;
import app.ui.ClipboardClearTask;
import app.ui.EnterKeyListener;
import app.ui.WebClient;
import app.webview.WebViewController;
import app.webview.WebViewSetup;
import app.webview.paged.ExtendedWebView;
import app.webview.paged.PagedWebView;
import app.webview2.HitTestLongClickListener;
import app.webview2.HitTestMenuListener;

/** The main screen: the URL field over the system web view and Tencent's X5 web view. */
public class BrowserActivity extends Activity {

    /**
     * checkStoragePermission checks these in this order and prompts about the first one missing.
     */
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public BrowserActivity context;
    public EditText urlInput;
    public ProgressBar progressBar;
    public Button backButton;
    public Button forwardButton;
    public PagedWebView systemWebView;
    public ExtendedWebView x5WebView;
    /**
     * Either x5WebView or systemWebView, set in onCreate; every navigation method branches on it.
     */
    public ViewGroup currentView;
    public View downloadPanel;
    public TextView titleText;
    public Button confirmButton;
    public Button helpButton;
    public Button cancelButton;
    public Handler delayHandler;
    public PopupWindow popupMenu;
    /**
     * The result for request 11 is answered with this URI, because that result's data is not read.
     */
    public Uri cameraUri;
    /**
     * Pending upload answers, one per engine callback type; answerFileChooser delivers to each one
     * that is set and then clears all three.
     */
    public android.webkit.ValueCallback<Uri[]> filePathCallbackLegacy;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> uploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_browser);
        urlInput = findViewById(R.id.url_input);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        systemWebView = findViewById(R.id.system_web_view);
        x5WebView = findViewById(R.id.x5_web_view);
        downloadPanel = findViewById(R.id.download_panel);
        titleText = findViewById(R.id.title_text);
        confirmButton = findViewById(R.id.confirm_button);
        helpButton = findViewById(R.id.help_button);
        cancelButton = findViewById(R.id.cancel_button);

        // Both setup objects are built with the views, the shared progress bar and this activity,
        // and are not kept in fields.
        new WebViewSetup(this, systemWebView, progressBar, this);
        new WebViewController(this, x5WebView, progressBar, this);
        // The empty default keeps the clients that the setup objects installed.
        if (!"".equals(BrowserConfig.allowedUrlRules)) {
            // an allow-listed app runs the screen's own clients in place of the setups' ones
            systemWebView.setWebViewClient(new BrowserWebClient(0, this));
            x5WebView.setWebViewClient(new WebClient(0, this));
        }
        // The X5 extension is null when the X5 core is not in use, so the system view is shown
        // instead.
        currentView = x5WebView.getX5WebViewExtension() != null ? x5WebView : systemWebView;
        systemWebView.setVisibility(currentView == systemWebView ? View.VISIBLE : View.GONE);
        x5WebView.setVisibility(currentView == x5WebView ? View.VISIBLE : View.GONE);
        // Each engine gets the long-press listener that matches its own hit-test type.
        systemWebView.setOnLongClickListener(new HitTestMenuListener(this, systemWebView));
        x5WebView.setOnLongClickListener(new HitTestLongClickListener(this, x5WebView));
        x5WebView.setDrawingCacheEnabled(true); // WebClient reads the page colour from it

        urlInput.setOnKeyListener(new EnterKeyListener(this));
        urlInput.setOnFocusChangeListener(new TitleFocusListener(this, 1));
        // Back and forward act only on the shown engine, so the hidden engine's history is left
        // alone.
        backButton.setOnClickListener(view -> {
            if (currentView == x5WebView) x5WebView.goBack(); else systemWebView.goBack();
        });
        forwardButton.setOnClickListener(view -> {
            if (currentView == x5WebView) x5WebView.goForward(); else systemWebView.goForward();
        });
        // Sets the buttons from the shown engine's history once the listeners are in place.
        updateNavButtons();

        TextView menu = new TextView(this);
        menu.setText(R.string.app_name);
        popupMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        delayHandler = new Handler(Looper.getMainLooper());
        // The first ClipboardClearTask run is posted at once on the main looper, and the task also
        // receives the handler.
        delayHandler.post(new ClipboardClearTask(this, delayHandler, 0));
        applyFullscreen(BrowserConfig.fullscreen);
    }

    /** Loads the typed text into the engine shown; text without a scheme gets one. */
    public void loadUrl(String text) {
        String url = text.trim();
        if (!url.contains("://")) {
            url = "https://" + url;
        }
        if (currentView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    public static boolean isWebUrl(BrowserActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Offers an address outside the allow list to the other apps that open it. */
    public static void openChooser(Context context, String url) {
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), url));
    }

    /** Hands an address of another scheme to the app that handles it. */
    public static void openExternalUri(BrowserActivity activity, String url) {
        // When no app handles the scheme, the exception is swallowed and nothing happens.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void handleInputUrl(String text) {
        // Unlike setPageTitle, this also refreshes the back and forward buttons.
        urlInput.setText(text);
        updateNavButtons();
    }

    public void setPageTitle(String title) {
        urlInput.setText(title);
    }

    public void updateNavButtons() {
        boolean x5 = currentView == x5WebView;
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    /**
     * Adds or clears the window's fullscreen flag, so a later call with the other value undoes it.
     */
    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** True with the storage permissions; else asks for them in a dialog and returns false. */
    public boolean checkStoragePermission() {
        // Stops at the first permission not granted, so each call shows at most one dialog.
        for (String permission : storagePermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.storage_title)
                        .setMessage(R.string.storage_message);
                // Whether the system would show a rationale decides which pair of buttons and
                // listener codes the dialog gets: 2 and 1, or 0 and 5.
                if (shouldShowRequestPermissionRationale(permission)) {
                    builder.setPositiveButton(R.string.ask_again, new ChooserDialogListener(this, 2))
                            .setNegativeButton(R.string.cancel, new ChooserDialogListener(this, 1));
                } else {
                    builder.setPositiveButton(R.string.settings, new ChooserDialogListener(this, 0))
                            .setNegativeButton(R.string.exit, new ChooserDialogListener(this, 5));
                }
                builder.show();
                return false;
            }
        }
        return true;
    }

    /** Camera, gallery or file for the page's upload. */
    public void showOptionsMenu() {
        // The chosen item goes to ChooserDialogListener with code 3, and dismissing the list
        // without a choice goes to CancelDialogListener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.upload_title)
                .setItems(R.array.upload_options, new ChooserDialogListener(this, 3))
                .setOnCancelListener(new CancelDialogListener(this))
                .show();
    }

    public void cancelFileChooser() {
        // Answering null tells the page that nothing was chosen and clears the callbacks.
        answerFileChooser(null);
    }

    private void answerFileChooser(Uri uri) {
        // The two array callbacks get a one-element array or null; the single-URI callback gets
        // the URI itself.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (filePathCallbackLegacy != null) {
            filePathCallbackLegacy.onReceiveValue(uris);
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uris);
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
        }
        // Clearing all three means each callback is answered at most once, and a later result
        // cannot reach a finished request.
        filePathCallbackLegacy = null;
        uploadCallback = null;
        filePathCallback = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are left to the superclass.
        if (requestCode == 10000 || requestCode == 11) {
            Uri uri = null;
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, request 11 gives cameraUri and request 10000 gives
                // data.getData(). A cancelled result or missing data gives null, which still
                // answers the page.
                uri = requestCode == 11 ? cameraUri : data == null ? null : data.getData();
            }
            answerFileChooser(uri);
        }
    }
}
