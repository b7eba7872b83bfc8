/*
 * Saves the payload of a data URL as a file on device storage and reports the outcome with toasts.
 * The constructor only stores its inputs; run does all the work. It resolves its string constants,
 * reduces the supplied name to its last path segment, and checks storage permission. It generates
 * a name from the MIME type when none is given, strips the header before the comma, writes the
 * Base64 payload through BrowserConfig.writeBase64, may rename the file using an extension
 * detected from its content, and passes the result to ConfigHolder.handleSavedFile. Exceptions
 * during saving are caught and shown as a failure toast, not rethrown.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.R;

import app.config.BrowserConfig;

import app.files.FileUtils;

import app.permission.PermissionHelper;

import app.storage.ConfigHolder;

import app.util.ToastUtil;

import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;

public final class DownloadTask implements Runnable {
    /**
     * Selects a branch of the switch in run. Case 0 and the default branch perform the same steps,
     * so every value currently behaves alike.
     */
    public final int action;
    public final Context context;
    public final String fileName;
    /**
     * Expected in the form data:<mime>;base64,<payload>. The MIME type is read from between the
     * colon and the first semicolon, and the payload from after the first comma.
     */
    public final String dataUrl;

    public DownloadTask(Context context, String fileName, String dataUrl, int action) {
        this.action = action;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        defaultFlag();
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String param) {
        String text;
        try {
            Parcel.obtain();
            byte[] decodedOther = Base64.decode(param, 0);
            System.currentTimeMillis();
            String decoded = new String(decodedOther);
            defaultFlag();
            ignore("", "");
            // Any exception from decoding or indexing falls through to the catch, which returns
            // the argument as given.
            text = decoded.split("")[1];
        } catch (Exception ignored) {
            defaultFlag();
            return param;
        }
        Thread.yield();
        defaultFlag();
        Parcel.obtain();
        defaultFlag();
        ignore("'", "'");
        String unescaped = text.replace("\\'", "'");
        Executors.defaultThreadFactory();
        defaultFlag();
        Parcel.obtain();
        defaultFlag();
        Calendar.getInstance();
        String replaced = unescaped.replace("", "\n");
        defaultFlag();
        ignore("", "");
        defaultFlag();
        ignore("", "");
        String cleaned = replaced.replace("", "");
        Thread.yield();
        defaultFlag();
        return cleaned;
    }

    // Does nothing.
    public static void ignore(String first, String second) {}

    public static String defaultFlag() {
        return "";
    }

    /**
     * new File(name).getName() keeps only the part after the last separator, so "a/b/report.pdf"
     * becomes "report.pdf". The result ".." is mapped to the empty string, which later triggers a
     * generated name. null passes through.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = new File(name).getName();
        return segment.equals("..") ? "" : segment;
    }

    @Override
    public final void run() {
        defaultFlag();
        ignore("",
                "");
        // Each constant is resolved on every run, first through decodeText and then through
        // Base64StringDecoder.decodeBase64Segment.
        String alphabet =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore("",
                "");
        String prefixOfFileName =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore("",
                "");
        String downloadedPath =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore("",
                "");
        String outOfMemoryMessage =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore("",
                "");
        String storageDirectory =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore(":", ":");
        defaultFlag();
        System.currentTimeMillis();
        String blob =
                this.dataUrl;
        defaultFlag();
        ViewConfiguration.getPressedStateDuration();
        defaultFlag();
        SystemClock.elapsedRealtime();
        String errorMessage =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore("",
                "");
        String otherPermission =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        Collections.emptyList();
        // A null name survives lastPathSegment. The later fileName.equals call then throws
        // NullPointerException, which the surrounding catch reports with failureMessage.
        String fileName =
                lastPathSegment(this.fileName);
        defaultFlag();
        ignore("",
                "");
        String failureMessage =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        Context context =
                this.context;
        defaultFlag();
        ignore("",
                "");
        String checkedPermission =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        defaultFlag();
        ignore(",", ",");
        defaultFlag();
        ignore("",
                "");
        String placeholderSuffix =
                Base64StringDecoder.decodeBase64Segment(decodeText(""));
        switch (this.action) {
            case 0:
                try {
                    String extension;
                    // On API levels above LOLLIPOP (22 and later), both permissions are requested
                    // whenever checkedPermission is not granted.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && (PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED)) {
                        PermissionHelper.requestPermissions((Activity) context, new String[]{otherPermission, checkedPermission});
                    }
                    // When this check returns false, run ends without writing a file or showing a
                    // message.
                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            // Example: for "data:image/png;base64,iVBOR", the first semicolon is
                            // at 14, giving "data:image/png". The colon is at 4, so the substring
                            // from 5 is "image/png", which maps to "png". A URL without a
                            // semicolon throws here and falls to the catch.
                            String mimeType = blob.substring(0, blob.indexOf(";"));
                            // extract the MIME type from 'data:<mime>;base64,...'
                            mimeType = mimeType.substring(blob.indexOf(":") + 1);
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            // An unknown MIME type stops the run before any file is written.
                            if (extension == null) {
                                ToastUtil.show(context, errorMessage);
                                return;
                            }

                            // The loop picks 4 characters from the first 36 of alphabet, which
                            // allows 36^4 = 1,679,616 names. alphabet must therefore hold at least
                            // 36 characters.
                            Random randomGenerator = new Random();
                            StringBuilder builder = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                builder.append(alphabet.charAt(randomGenerator.nextInt(36)));
                            }
                            fileName = prefixOfFileName + builder + "." + extension;
                        }
                        // A supplied name with no dot is refused with errorMessage, and nothing is
                        // written.
                        if (fileName.contains(".")) {
                            String dataBlob = blob;
                            // Only the text after the first comma is written. A string without a
                            // comma is written whole, as the payload.
                            if (dataBlob.contains(",")) {
                                try {
                                    dataBlob = dataBlob.substring(dataBlob.indexOf(",") + 1);
                                } catch (OutOfMemoryError error) {
                                    ToastUtil.show(context, outOfMemoryMessage);
                                    return;
                                }
                            }
                            File file = new File(storageDirectory);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // downloadedPath is joined directly to the name, so it must end with a
                            // separator for the file to land inside that directory.
                            String filePath = downloadedPath + fileName;
                            BrowserConfig.writeBase64(dataBlob, filePath);
                            // replace the placeholder suffix with the detected file extension
                            if (filePath.endsWith(placeholderSuffix)) {
                                // The extension is detected from the bytes just written. The file
                                // is then renamed to the path with the placeholder replaced, and
                                // filePath follows the rename.
                                String detectedExtension = FileUtils.detectExtension(new File(filePath));
                                String newFile = filePath.replace(placeholderSuffix, "." + detectedExtension);
                                new File(filePath).renameTo(new File(newFile));
                                filePath = newFile;
                            }

                            // The final path, after any rename, is shown to the user and handed to
                            // ConfigHolder.
                            ToastUtil.show(context, String.format(context.getString(R.string.file_saved_format), filePath));
                            ConfigHolder.handleSavedFile(context, new File(filePath));
                        } else {
                            ToastUtil.show(context, errorMessage);
                        }
                    }
                } catch (Exception e) {
                    // Any Exception from permission handling, parsing or writing ends the run with
                    // failureMessage.
                    ToastUtil.show(context, failureMessage);
                }
                defaultFlag();
                return;
            // This branch repeats case 0 step for step, so a change to one branch has to be made
            // in both.
            default:
                try {
                    String extension;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && (PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED)) {
                        PermissionHelper.requestPermissions((Activity) context, new String[]{otherPermission, checkedPermission});
                    }
                    if (((BrowserActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = blob.substring(0, blob.indexOf(";"));
                            // extract the MIME type from 'data:<mime>;base64,...'
                            mimeType = mimeType.substring(blob.indexOf(":") + 1);
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                ToastUtil.show(context, errorMessage);
                                return;
                            }

                            Random randomGenerator = new Random();
                            StringBuilder builder = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                builder.append(alphabet.charAt(randomGenerator.nextInt(36)));
                            }
                            fileName = prefixOfFileName + builder + "." + extension;
                        }
                        if (fileName.contains(".")) {
                            String dataBlob = blob;
                            if (dataBlob.contains(",")) {
                                try {
                                    dataBlob = dataBlob.substring(dataBlob.indexOf(",") + 1);
                                } catch (OutOfMemoryError error) {
                                    ToastUtil.show(context, outOfMemoryMessage);
                                    return;
                                }
                            }
                            File file = new File(storageDirectory);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            String filePath = downloadedPath + fileName;
                            BrowserConfig.writeBase64(dataBlob, filePath);
                            // replace the placeholder suffix with the detected file extension
                            if (filePath.endsWith(placeholderSuffix)) {
                                String detectedExtension = FileUtils.detectExtension(new File(filePath));
                                String newFile = filePath.replace(placeholderSuffix, "." + detectedExtension);
                                new File(filePath).renameTo(new File(newFile));
                                filePath = newFile;
                            }

                            ToastUtil.show(context, String.format(context.getString(R.string.file_saved_format), filePath));
                            ConfigHolder.handleSavedFile(context, new File(filePath));
                        } else {
                            ToastUtil.show(context, errorMessage);
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.show(context, failureMessage);
                }
                defaultFlag();
                return;
        }
    }
}
