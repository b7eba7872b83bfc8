package app.tasks;

import android.view.MotionEvent;
import android.view.View;

/** A touch on a web view gives it focus, so that page fields take typing; the touch goes on. */
public final class TouchListener implements View.OnTouchListener {

    public final int code;
    public final View view;

    public TouchListener(int code, View view) {
        this.code = code;
        this.view = view;
    }

    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
