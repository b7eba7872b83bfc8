/*
 * Static helpers for saved files: one asks the media scanner to index a file, the other opens it
 * in an outside viewer through a content URI.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ConfigHolder {

    public static int imageMode;

    /** Makes a saved file known to the media store. */
    public static void handleSavedFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Opens the file in the app that views its type. */
    public static void openFile(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The FileProvider authority is the package name, so the manifest's provider must declare
        // that authority. The read-grant flag lets the viewer open the URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
