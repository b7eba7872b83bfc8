/*
 * Thin wrappers over the Context and Activity permission calls; requests always use request code
 * 0, which the activity's permission-result callback receives.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

/** The activity's runtime permissions. */
public final class PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }

    public static void request(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions);
    }
}
