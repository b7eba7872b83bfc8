/*
 * A TextView with the two-argument constructor that layout inflation calls for XML attributes.
 */
package app.tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseView extends TextView {

    public BaseView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
}
