/*
 * Holds the entry content URIs; RSSEntryListAdapter appends an entry id to entriesUri for
 * thumbnail cache keys and loads.
 */
package com.mivorio.dev245803.app275428;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntryColumns implements BaseColumns {
    public static final Uri entriesUri = Uri.parse("content://com.mivorio.dev245803.app275428.provider.RSSFeed/entries");
    public static final Uri entriesListUri = Uri.parse("content://com.mivorio.dev245803.app275428.provider.RSSFeed/entrieslist");
}
