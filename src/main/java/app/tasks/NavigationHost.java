package app.tasks;

import android.view.View;
import android.view.Window;

/** The toolbar state that the home button's click reads. */
public class NavigationHost {

    public View anchorView;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuReady;
}
