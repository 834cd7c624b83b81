/*
 * Works out which entry of the section_classes array the current activity is, and shows the
 * matching section_titles entry as the action bar title, with the app name when nothing matches.
 * getTitleIndex yields the index that getTitle, setTitle and setUpIcon take, so -1 passes through
 * all of them as "no section"; handleOptionsItem closes the activity when home is pressed.
 */
package com.mivorio.dev245803.app275428;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * A section's place in the app's list of sections (the section_titles and section_classes
 * arrays, which the start screen lists): its title, and home going back up to that list.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The activity's index in the list of sections, or -1 when it is none of them. */
    static int getTitleIndex(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.section_classes);
        for (int i = 0; i < classes.length; i++) {
            // A class matches when its full name ends in a dot plus the array entry, so an entry
            // Foo matches both com.a.Foo and com.a.b.Foo, and the first matching index wins.
            if (activity.getClass().getName().endsWith("." + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The section's title, or the app's name for no section. */
    static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.section_titles);
        // The bounds check covers -1 and also an index past the end of a titles array that is
        // shorter than section_classes.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    static void setTitle(ActionBar bar, int index) {
        if (bar != null) {
            // Titles are read through the bar's themed context; a null bar is skipped here, while
            // setDisplayHomeAsUp and setUpIcon call straight through and would throw on null.
            bar.setTitle(getTitle(bar.getThemedContext(), index));
        }
    }

    static void setDisplayHomeAsUp(ActionBar bar, boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** A listed section's home icon leads back up to the list. */
    static void setUpIcon(ActionBar bar, int index) {
        // Any index other than -1 enables the home button, even one past the end of the titles
        // array.
        bar.setHomeButtonEnabled(index != -1);
    }

    /** Home returns to the list of sections. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going up is done by finishing, which returns to whatever activity lies beneath this
            // one.
            activity.finish();
            return true;
        }
        return false;
    }
}
