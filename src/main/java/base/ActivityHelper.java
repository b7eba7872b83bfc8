/*
 * Keeps the activity given to its constructor in a public final field.
 */
package base;

import android.app.Activity;

public final class ActivityHelper
{
    public final Activity activity;

    public ActivityHelper(Activity activity)
    {
        this.activity = activity;
    }
}
