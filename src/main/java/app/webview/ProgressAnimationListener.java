/*
 * At the end of a progress animation, reads the last value that ProgressUpdateListener stored in
 * the holder and hides the holder's bar only when that value is 100.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar once its animation has reached the end of the page's load. */
public final class ProgressAnimationListener extends AnimatorListenerAdapter {

    public final int code;
    public final Object holder;

    public ProgressAnimationListener(int code, Object holder) {
        this.code = code;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int progress;
        ProgressBar progressBar;
        switch (code) {
            case 0:
                progress = ((WebViewSetup) holder).progress;
                progressBar = ((WebViewSetup) holder).progressBar;
                break;
            // Every code except 0 reads the holder as a WebViewController.
            default:
                progress = ((WebViewController) holder).progress;
                progressBar = ((WebViewController) holder).progressBar;
        }
        // An animation that stops at, say, 60 leaves the bar visible for the next one.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
