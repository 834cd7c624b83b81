/*
 * Content provider for the feed tables. A UriMatcher sorts URIs into channel or entry and into
 * list or single row; table, where and whereArgs turn that into a table name and a selection,
 * adding an _id condition for single rows. Queries use the authority root as their notification
 * URI, so any write that notifies below it refreshes open cursors. Inserting an entry first looks
 * for a row with the same channel and link and returns that row if one exists. A newly inserted
 * entry gets a _data path, which openFileHelper uses to open its file.
 */
package com.mivorio.dev245803.app275428;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Channels and entries over RSSFeedDatabaseHelper's tables. Each entry's thumbnail is a file named
 * in its _data column, in the cache folder the helper clears when it drops its tables.
 */
public class RSSFeedProvider extends ContentProvider {
    static final String AUTHORITY = "com.mivorio.dev245803.app275428.provider.RSSFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
        MATCHER.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
        MATCHER.addURI(AUTHORITY, "entries/#", ENTRY_ID);
        // entrieslist shares the ENTRIES code, so it reads and writes the same entry table as
        // entries.
        MATCHER.addURI(AUTHORITY, "entrieslist", ENTRIES);
    }

    private RSSFeedDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new RSSFeedDatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == -1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Codes 1 and 2 are channel URIs and 3 and 4 are entry URIs; this test depends on that
        // numeric order.
        return match <= CHANNEL_ID ? "rssfeed_channel" : "rssfeed_entry";
    }

    private static boolean isItem(Uri uri) {
        int match = MATCHER.match(uri);
        return match == CHANNEL_ID || match == ENTRY_ID;
    }

    private static String where(Uri uri, String selection) {
        // For a single row the id condition comes first, so its argument, the URI's last segment,
        // is also placed first in whereArgs.
        return isItem(uri) ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(new String[] { uri.getLastPathSegment() },
                selectionArgs == null ? new String[0] : selectionArgs) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + table(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Watching the authority root covers every channel and entry URI below it, since
        // descendants are notified too.
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        // has_date only tells FeedEntrySaver's caller whether a date was found; the table keeps none.
        row.remove("has_date");
        if (table.equals("rssfeed_entry") && row.getAsString("link") != null) {
            // An entry already stored for the channel and link keeps its row, so a refresh adds no copy.
            Cursor stored = helper.getReadableDatabase().query(table, new String[] { "_id" }, "channel_id=? AND link=?",
                    new String[] { row.getAsString("channel_id"), row.getAsString("link") }, null, null, null);
            try {
                if (stored.moveToFirst()) {
                    // The existing row's URI is returned without a notification, since nothing
                    // changed.
                    return ContentUris.withAppendedId(uri, stored.getLong(0));
                }
            } finally {
                stored.close();
            }
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        // SQLite's insert returns -1 on failure, and the caller then gets null.
        if (id == -1) {
            return null;
        }
        if (table.equals("rssfeed_entry")) {
            // Each new entry gets its own path, entry_ followed by its id, in a cache folder on
            // external storage; only the path is stored here, and no file is created.
            File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev245803.app275428/cache");
            folder.mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", new File(folder, "entry_" + id).getPath());
            helper.getWritableDatabase().update(table, data, "_id=?", new String[] { String.valueOf(id) });
        }
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        notifyChange(itemUri);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        // The notification goes to the given URI even when no row changed.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // openFileHelper opens the file named in the row's _data column, which is the path set in
        // insert.
        return openFileHelper(uri, mode);
    }
}
