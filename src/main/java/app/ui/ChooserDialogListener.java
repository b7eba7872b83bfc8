package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;
import app.util.ToastUtil;
import app.permission.PermissionHelper;

public final class ChooserDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BrowserActivity activity;

    public ChooserDialogListener(BrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        emptyString();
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
            Thread.currentThread();
            byte[] bytes = Base64.decode(text, 0);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            emptyString();
            ignore("", "");
            String[] parts = decoded.split("");
            Locale.getDefault();
            segment = parts[1];
        } catch (Exception e) {
            emptyString();
            return text;
        }


        TimeUnit.values();

        emptyString();
        Thread.currentThread();

        emptyString();
        ignore("'", "'");
        segment = segment.replace("\\'", "'");

        Thread.yield();
        emptyString();
        ignore("", "");
        emptyString();
        segment = segment.replace("", "\n");
        Executors.defaultThreadFactory();
        emptyString();
        Resources.getSystem();
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        segment = segment.replace("", "");
        System.currentTimeMillis();
        emptyString();

        return segment;

    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                dialog.dismiss();
                emptyString();
                ignore("", "");
                String intentAction = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                Intent intent = new Intent(intentAction);
                activity.startActivity(intent);
                emptyString();
                break;
            case 1:
                dialog.dismiss();
                emptyString();
                break;
            case 2:
                dialog.dismiss();
                PermissionHelper.request(activity, BrowserActivity.storagePermissions);
                emptyString();
                break;
            case 3:
                if (which == 0) {
                    emptyString();
                    Collections.emptySet();
                    String captureAction = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                    File filesDir = activity.getFilesDir();
                    long currentTimeMillis = System.currentTimeMillis();
                    emptyString();
                    ignore("", "");
                    String fileName = currentTimeMillis + Base64StringDecoder.decodeBase64Segment(decodeText(""));
                    File file = new File(filesDir, fileName);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    } else {
                        file.delete();
                    }

                    try {
                        Intent captureIntent = new Intent(captureAction);
                        String packageName = activity.getPackageName();
                        emptyString();
                        ignore("", "");
                        Uri uri = FileProvider.getUriForFile(activity, packageName + Base64StringDecoder.decodeBase64Segment(decodeText("")), file);
                        activity.cameraUri = uri;
                        emptyString();
                        ignore("", "");
                        captureIntent.putExtra(Base64StringDecoder.decodeBase64Segment(decodeText("")), uri);
                        activity.startActivityForResult(captureIntent, 11);
                    } catch (Exception e) {
                        ToastUtil.show(activity, e.getMessage());
                        activity.cancelFileChooser();
                    }
                } else {
                    emptyString();
                    String chooserTitle = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                    Intent pickIntent;
                    String value;
                    if (which == 1) {
                        emptyString();
                        TimeUnit.values();
                        value = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                        pickIntent = new Intent(value);
                        emptyString();
                        ignore("", "");
                        value = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                        pickIntent.addCategory(value);
                        emptyString();
                        System.currentTimeMillis();
                        value = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                        pickIntent.setType(value);
                        pickIntent = Intent.createChooser(pickIntent, chooserTitle);
                        activity.startActivityForResult(pickIntent, 10000);
                    } else if (which == 2) {
                        emptyString();
                        ignore("", "");
                        value = Base64StringDecoder.decodeBase64Segment(decodeText(""));
                        pickIntent = new Intent(value);
                        emptyString();
                        pickIntent.setType("*/*");
                        pickIntent = Intent.createChooser(pickIntent, chooserTitle);
                        activity.startActivityForResult(pickIntent, 10000);
                    }
                }

                emptyString();
                break;
            case 4:
                emptyString();
                break;

            default:
                activity.finish();
                emptyString();
        }

    }

}
