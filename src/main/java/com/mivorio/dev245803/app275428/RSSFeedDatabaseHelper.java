/*
 * Owns the SQLite schema for channels and their entries, at version 2 in rssfeed.db. Constructing
 * it opens the database for writing, which creates or upgrades the schema. It then trims each
 * large channel's oldest entries and their files. An upgrade from version 1 only adds the
 * media_link column; any other upgrade drops both tables, deletes the cache directory's files and
 * recreates the schema.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

final class RSSFeedDatabaseHelper extends SQLiteOpenHelper {
    private static final boolean assertionsDisabled = !RSSFeedProvider.class.desiredAssertionStatus();

    RSSFeedDatabaseHelper(Context context) {
        super(context, "rssfeed.db", null, 2);
        // Runs on every construction, so creating the helper does disk and database work on the
        // calling thread.
        trimOldEntries();
    }

    private static void deleteCachedFiles() {
        // Only the directory's direct children are deleted; a nested directory that is not empty
        // is left in place.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev245803.app275428/cache");
        if (file.isDirectory()) {
            String[] fileNames = file.list();
            for (int i = 0; i < fileNames.length; i++) {
                new File(file, fileNames[i]).delete();
            }
        }
    }

    // keeps the newest 100 entries of every channel that has more than 200
    private void trimOldEntries() {
        Cursor entryCursor = null;
        SQLiteDatabase database = getWritableDatabase();
        Cursor channelCursor = database.rawQuery("SELECT * FROM rssfeed_channel", null);
        if ((channelCursor != null) && (channelCursor.moveToFirst())) {
            long channelId;
            do {
                // Column 0 of SELECT * is _id, the first column in the table definition.
                channelId = channelCursor.getLong(0);
                // Example: a channel with 250 entries exceeds 200, so the 150 rows beyond the
                // newest 100 by pubdate are removed; a channel with exactly 200 is left alone.
                if ((DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channelId, null) > 200L)) {
                    // In SQLite, LIMIT -1 OFFSET 100 selects every row after the first 100. The
                    // same subquery drives both the file cleanup and the DELETE, so they cover the
                    // same rows.
                    entryCursor = database.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
                    if (entryCursor.moveToFirst()) {
                        do {
                            // Files named in _data are deleted before the rows, because the paths
                            // are lost once the rows are removed.
                            int i = entryCursor.getColumnIndex("_data");
                            if (i != -1) {
                                String str = entryCursor.getString(i);
                                if (str != null) {
                                    File dataFile = new File(str);
                                    if (dataFile.exists()) {
                                        dataFile.delete();
                                    }
                                }
                            }
                        } while (entryCursor.moveToNext());
                    }
                    entryCursor.close();
                    database.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
                }
            }
            while (channelCursor.moveToNext());
        }
        if (channelCursor != null) {
            channelCursor.close();
        }
        if (entryCursor != null) {
            entryCursor.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // pubdate is stored as TEXT, so the trimming ORDER BY pubdate compares these strings
        // lexically.
        db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
        db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,_data TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!assertionsDisabled) {
            if (newVersion != 2) {
                throw new AssertionError();
            }
        }
        // The ALTER throws if the column already exists; that SQLException is swallowed so the
        // upgrade still completes.
        if ((oldVersion == 1) && (newVersion == 2)) {
            try {
                db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
            } catch (SQLException ignored) {
            }
        } else {
            db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
            db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
            deleteCachedFiles();
            onCreate(db);
        }
    }
}
