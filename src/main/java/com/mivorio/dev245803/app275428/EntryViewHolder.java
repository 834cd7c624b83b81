/*
 * Caches one list row's child views and the entry id it shows, stored as that row's tag.
 */
package com.mivorio.dev245803.app275428;

import android.widget.ImageView;
import android.widget.TextView;

public final class EntryViewHolder {
    TextView titleView = null;
    TextView descriptionView = null;
    TextView dateView = null;
    ImageView thumbnailView = null;
    int entryId = 0;

    protected EntryViewHolder() {
    }
}
