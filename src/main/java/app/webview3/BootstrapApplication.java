/*
 * Publishes the running Application in a static field, which stays null until onCreate has run.
 */
package app.webview3;

import android.app.Application;

public class BootstrapApplication extends Application {

    public static BootstrapApplication instance;
    public static boolean enabled;
    public static boolean debugMode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
