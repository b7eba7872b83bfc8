package menu;

import android.content.Context;

import androidx.appcompat.view.menu.ActionMenuItem;

/** The home item that the toolbar hands to its window callback. */
public final class SimpleMenuItem extends ActionMenuItem {

    public SimpleMenuItem(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
