package app.ui;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.webview3.BrowserActivity;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity activity;

    public CancelDialogListener(BrowserActivity activity) {
        this.activity = activity;
        getTag();
    }

    public static String getTag() {
        return "rx9b534p8ul3i2fcxrt3_6u_wn9wbeew0_r_7r6sz_xx035z";
    }

    /**
     * Base64-decodes the text, keeps the segment after the separator and unescapes it.
     * Returns the input unchanged if decoding fails.
     */
    public static String decodeText(String text) {
        String segment;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(text, 0);
            Collections.emptyList();
            String decoded = new String(bytes);
            getTag();
            Collections.emptySet();
            segment = decoded.split("af\u010d")[1];
        } catch (Exception e) {
            getTag();
            return text;
        }

        Executors.defaultThreadFactory();
        getTag();
        getTag();
        ignore("'", "'");
        segment = segment.replace("\\'", "'");
        Resources.getSystem();
        getTag();
        SystemClock.elapsedRealtime();

        getTag();
        ignore("\n", "\n");
        segment = segment.replace("\\n", "\n");
        Calendar.getInstance();

        getTag();
        ignore("\\r", "\\r");

        getTag();
        ignore("", "");
        segment = segment.replace("\\r", "");
        getTag();

        return segment;
    }

    public static void ignore(String first, String second) {

    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelFileChooser();
        getTag();
    }
}
