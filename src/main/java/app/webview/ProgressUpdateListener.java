/*
 * On each animation frame, writes the animated value into the holder's progress field and its bar.
 * ProgressAnimationListener checks that field for 100 when the animation ends.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/** Moves the progress bar with the animation; code 0 for WebViewSetup, 1 for WebViewController. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int code;
    public final Object holder;

    public ProgressUpdateListener(int code, Object holder) {
        this.code = code;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; a float animator
        // would throw ClassCastException here.
        int value = (Integer) animation.getAnimatedValue();
        ProgressBar progressBar;
        switch (code) {
            case 0:
                WebViewSetup setup = (WebViewSetup) holder;
                setup.progress = value;
                progressBar = setup.progressBar;
                break;
            // Every code except 0 is treated as a WebViewController.
            default:
                WebViewController controller = (WebViewController) holder;
                controller.progress = value;
                progressBar = controller.progressBar;
        }
        progressBar.setProgress(value);
    }
}
