/*
 * Turns each cursor row into a pager page: the pager asks getItem for a position, which moves the
 * one shared cursor to that row and hands it to the subclass's createFragment, while getCount
 * follows the cursor's row count.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager adapter with one fragment per cursor row.
 */
public abstract class FragmentCursorAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final Cursor cursor;

    public FragmentCursorAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(fragmentManager);
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Receives the shared cursor already on the page's row; the next getItem moves it again, so
     * read what the fragment needs here.
     */
    public abstract Fragment createFragment(Context context, Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        return createFragment(context, cursor);
    }

    @Override
    public int getCount() {
        // A null cursor gives an empty pager.
        return cursor == null ? 0 : cursor.getCount();
    }
}
