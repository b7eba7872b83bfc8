/*
 * Runnable with a code, an owner and an argument, whose run casts the argument by code. Codes 10
 * and 11 grant a system or X5 permission request every resource it asked for, code 13 shows the
 * argument as a long toast on the owner context, and other codes do nothing.
 */
package app.tasks;

import android.content.Context;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

/** Work the UI thread runs for the chrome clients and LegacyHelper, picked by its code. */
public final class TaskRunner implements Runnable {

    public final int code;
    public final Object owner;
    public final Object argument;

    public TaskRunner(Object owner, int code, Object argument) {
        this.code = code;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * Orders the arguments for the toast case: the context becomes the owner and the message
     * becomes the argument.
     */
    public TaskRunner(Context context, String message, int code) {
        this(context, code, message);
    }

    @Override
    public void run() {
        switch (code) {
            case 10: {
                android.webkit.PermissionRequest request = (android.webkit.PermissionRequest) argument;
                request.grant(request.getResources());
                return;
            }
            case 11: {
                PermissionRequest request = (PermissionRequest) argument;
                request.grant(request.getResources());
                return;
            }
            case 13:
                Toast.makeText((Context) owner, (String) argument, Toast.LENGTH_LONG).show();
                return;
            default:
        }
    }
}
