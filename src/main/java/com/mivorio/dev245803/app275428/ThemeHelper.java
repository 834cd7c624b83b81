/*
 * Makes a list activity's ListView transparent so the window background shows behind it; the cache
 * colour hint is cleared too, so scrolling doesn't paint a solid colour over the rows.
 */
package com.mivorio.dev245803.app275428;

import android.app.ListActivity;
import android.graphics.Color;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Lets a section's background image show through its list.
 */
final class ThemeHelper {
    private ThemeHelper() {
    }

    static void apply(SherlockListActivity activity) {
        activity.getListView().setCacheColorHint(Color.TRANSPARENT);
        activity.getListView().setBackgroundColor(Color.TRANSPARENT);
    }
}
