/*
 * Runs the browser screen through its full start-up and writes its visible view tree to standard
 * output. Each view gets one line with its class name, plus its id name, text or URL where they
 * apply, indented two spaces per level.
 */
package app.webview3;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the main screen under Robolectric and prints the views it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertNotNull(activity.currentView);
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " text=\"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof android.webkit.WebView) {
            line += " url=" + ((android.webkit.WebView) view).getUrl();
        }
        System.out.println(line);
        // A web view is a ViewGroup too, but only its URL is printed; its own child views are not
        // walked.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
