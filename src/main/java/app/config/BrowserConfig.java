/*
 * Holds static settings shared across the app, plus three helpers: creating the public downloads
 * folder, writing base64 data to a file, and turning a byte count into readable text.
 */
package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/** The app's settings; each default leaves its feature off or empty. */
public final class BrowserConfig {

    public static boolean customViewDisabled;
    public static boolean fullscreen;
    public static boolean cacheEnabled;
    public static boolean defaultScriptDisabled;
    public static boolean optionalScriptEnabled;
    public static boolean showMenuOnCustomView;
    public static String allowedUrlRules = "";
    public static String injectedScript = "";
    public static String orientation = "";
    public static String userAgent = "";
    public static String themeColor = "";
    public static SharedPreferences prefs;

    /** Readies the folder that saved images and downloads go to. */
    public static void prepare(Activity activity) {
        // mkdirs also creates missing parents and returns false when the folder already exists;
        // that result is ignored.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    /** Writes the base64 file data to the path. */
    public static void writeBase64(String data, String path) throws IOException {
        // The stream replaces any existing file at path, and it is closed even when decoding
        // throws on malformed base64.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(data, Base64.DEFAULT));
        }
    }

    /**
     * Divides by 1024 until the size is below 1024 or the unit is TB: 1023 gives 1023B, 1536 gives
     * 1.50KB, and 1048576 gives 1.00MB. The decimal separator follows the default locale.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(size) + units[unit];
    }
}
