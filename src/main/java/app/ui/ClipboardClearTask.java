package app.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;

public final class ClipboardClearTask implements Runnable {

    public final int mode;
    public final BrowserActivity activity;
    public final Handler handler;

    public ClipboardClearTask(BrowserActivity activity, Handler handler, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.handler = handler;
        getTag();
    }

    public static String getTag() {
        return "y78gbacjrxyh9h";
    }

    /** Re-sets the current clip, clears the clipboard text and repeats every two seconds. */
    @Override
    public final void run() {
        getTag();
        getTag();
        ignore("YsO8xJHun4hkxI94NVREdk1TTng1akR1c1NEWTJ4cGNHSnZZWEpreDVqRHVzU0RaY084eEk4Pe6fiGTEj8eaZcSR", "YsO8xJHun4hkxI94NVREdk1TTng1akR1c1NEWTJ4cGNHSnZZWEpreDVqRHVzU0RaY084eEk4Pe6fiGTEj8eaZcSR");
        String serviceName = Base64StringDecoder.decodeBase64Segment(decodeText("YsO8xJHun4hkxI94NVREdk1TTng1akR1c1NEWTJ4cGNHSnZZWEpreDVqRHVzU0RaY084eEk4Pe6fiGTEj8eaZcSR"));
        int mode = this.mode;
        Handler handler = this.handler;
        Context context = this.activity;
        switch (mode) {
            case 0: {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(serviceName);
                if (clipboard != null) {
                    try {
                        clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                        clipboard.setText("");
                    } catch (Exception e) {
                    }
                }
                handler.postDelayed(this, 2000L);
                getTag();
                return;
            }
            default: {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(serviceName);
                if (clipboard != null) {
                    try {
                        clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                        clipboard.setText("");
                    } catch (Exception e) {
                    }
                }
                handler.postDelayed(this, 2000L);
                getTag();
                return;
            }
        }
    }

    public static void ignore(String first, String second) {

    }

    /**
     * Base64-decodes the text, keeps the segment after the separator and unescapes it.
     * Returns the input unchanged if decoding fails.
     */
    public static String decodeText(String text) {

        String segment;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(text, 0);
            Collections.emptyList();
            String decoded = new String(bytes);
            getTag();
            ignore("\ue7c8d\u010f", "\ue7c8d\u010f");
            String[] parts = decoded.split("\ue7c8d\u010f");
            Locale.getDefault();
            segment = parts[1];
        } catch (Exception e) {
            getTag();
            return text;
        }

        Locale.getDefault();

        getTag();
        Collections.emptySet();

        getTag();
        ignore("'", "'");
        segment = segment.replace("\\'", "'");
        TimeUnit.values();

        getTag();
        Looper.getMainLooper();

        getTag();
        ignore("\n", "\n");
        segment = segment.replace("\\n", "\n");

        getTag();
        System.currentTimeMillis();

        getTag();
        ignore("", "");
        segment = segment.replace("\\r", "");
        Collections.emptyList();

        getTag();

        return segment;
    }

}
