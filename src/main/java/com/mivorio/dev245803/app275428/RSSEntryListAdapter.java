/*
 * Binds feed-entry cursor rows to list rows showing a title, a summary, a relative or absolute
 * date and an optional thumbnail. newView inflates the row and stores an EntryViewHolder as its
 * tag, and bindView reads that holder back and fills it. Thumbnails come first from a static cache
 * of soft references keyed by entry URI. On a miss, a ThumbnailLoadTask is started and tagged on
 * the ImageView, and it fills the cache when done. When the content changes, the adapter reloads
 * and scrolls so the entry that was first on screen stays in place.
 */
package com.mivorio.dev245803.app275428;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class RSSEntryListAdapter extends CursorAdapter {
    /**
     * Shared transparent drawable that PlaceholderImageGetter returns for every image in HTML
     * titles.
     */
    protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Maps an entry URI string to a SoftReference of its Bitmap. It is static, so all adapters
     * share it, and bindView removes entries whose bitmap has been collected.
     */
    protected static final ConcurrentHashMap thumbnailCache = new ConcurrentHashMap(15);
    /**
     * Used when titles are parsed as HTML, so embedded images become the transparent placeholder.
     */
    static Html.ImageGetter imageGetter = new PlaceholderImageGetter();
    protected final LayoutInflater inflater;
    protected int layoutId;
    /**
     * True when the list has a header row, which makes list positions one more than cursor
     * positions in onContentChanged.
     */
    protected boolean hasHeader;
    /**
     * Column indexes are resolved once in the constructors, so a swapped cursor needs the same
     * projection or these point at the wrong columns.
     */
    protected int idColumn;
    protected int titleColumn;
    protected int summaryColumn;
    protected int linkColumn;
    protected int contentColumn;
    protected int pubDateColumn;
    protected int thumbColumn;
    protected int mediaLinkColumn;
    protected int titleViewId;
    protected int descriptionViewId;
    protected int dateViewId;
    protected int thumbnailViewId;
    /**
     * Used by onContentChanged to read and restore the scroll position; when it is null, that step
     * is skipped.
     */
    protected ListView listView;
    /**
     * Applied in newView only when both width and height are non-zero; both start at 0, so the
     * layout's own sizes apply by default.
     */
    protected int thumbWidth;
    protected int thumbHeight;
    protected int thumbGravity;
    protected boolean showThumbnails;
    /**
     * When true, media_link is tried before thumb as the thumbnail source.
     */
    protected boolean useMediaLink;
    protected Context context;

    /**
     * Text-only variant: showThumbnails stays false and thumbnailViewId is never set, so rows get
     * no thumbnail view. getColumnIndexOrThrow throws IllegalArgumentException if any of the eight
     * columns is missing.
     */
    public RSSEntryListAdapter(Context context, Cursor cursor, ListView listView, int layoutId) {
        super(context, cursor, true);
        this.useMediaLink = false;
        this.showThumbnails = false;
        this.thumbWidth = 0;
        this.thumbHeight = 0;
        this.thumbGravity = Gravity.CENTER;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.idColumn = cursor.getColumnIndexOrThrow("_id");
        this.titleColumn = cursor.getColumnIndexOrThrow("title");
        this.summaryColumn = cursor.getColumnIndexOrThrow("summary");
        this.linkColumn = cursor.getColumnIndexOrThrow("link");
        this.contentColumn = cursor.getColumnIndexOrThrow("content");
        this.pubDateColumn = cursor.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = cursor.getColumnIndexOrThrow("thumb");
        this.mediaLinkColumn = cursor.getColumnIndexOrThrow("media_link");
        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;
        this.listView = listView;
        this.hasHeader = false;
    }

    /**
     * The byte argument only selects this overload and its value is never read; it enables
     * thumbnails bound to R.id.thumbnail.
     */
    public RSSEntryListAdapter(Context context, Cursor cursor, ListView listView, int layoutId, byte withThumbnails) {
        super(context, cursor, true);
        this.useMediaLink = false;
        this.showThumbnails = false;
        this.thumbWidth = 0;
        this.thumbHeight = 0;
        this.thumbGravity = Gravity.CENTER;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.idColumn = cursor.getColumnIndexOrThrow("_id");
        this.titleColumn = cursor.getColumnIndexOrThrow("title");
        this.summaryColumn = cursor.getColumnIndexOrThrow("summary");
        this.linkColumn = cursor.getColumnIndexOrThrow("link");
        this.contentColumn = cursor.getColumnIndexOrThrow("content");
        this.pubDateColumn = cursor.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = cursor.getColumnIndexOrThrow("thumb");
        this.mediaLinkColumn = cursor.getColumnIndexOrThrow("media_link");
        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;
        this.thumbnailViewId = R.id.thumbnail;
        this.showThumbnails = true;
        this.listView = listView;
        this.hasHeader = false;
    }

    /**
     * Null bitmaps are not stored, so a failed load leaves no entry and the next bind tries again.
     */
    static void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            thumbnailCache.put(key, new SoftReference(bitmap));
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if ((view != null) && (cursor != null)) {
            // A null tag skips all binding for the row.
            EntryViewHolder holder = (EntryViewHolder) view.getTag();

            if (holder != null) {
                // The id is kept for onContentChanged, which reads the first visible row's id to
                // restore scrolling.
                holder.entryId = cursor.getInt(this.idColumn);
                if ((this.showThumbnails) && (holder.thumbnailView != null)) {
                    ImageView thumbnailView = holder.thumbnailView;
                    if ((thumbnailView != null) && (cursor != null)) {
                        // Clearing the tag first detaches any task started for an earlier binding
                        // of this recycled view, so that task's late result is not shown here.
                        thumbnailView.setTag(null);
                        try {
                            Uri entryUri = ContentUris.withAppendedId(EntryColumns.entriesUri, cursor.getInt(this.idColumn));
                            if (entryUri != null) {
                                String key = entryUri.toString();
                                // Cache lookup: a reference whose bitmap the collector has cleared
                                // counts as a miss and is removed.
                                SoftReference reference = (SoftReference) thumbnailCache.get(key);
                                Bitmap bitmap;
                                if (reference != null) {
                                    bitmap = (Bitmap) reference.get();
                                    if (bitmap == null) {
                                        thumbnailCache.remove(key);
                                    }
                                } else {
                                    bitmap = null;
                                }
                                if (bitmap != null) {
                                    thumbnailView.setImageBitmap(bitmap);
                                    thumbnailView.setTag(null);
                                } else {
                                    String thumbUrl = null;
                                    // Source order: media_link if enabled and non-empty, otherwise
                                    // thumb; with neither, the default feed icon is shown.
                                    if (this.useMediaLink) {
                                        thumbUrl = cursor.getString(this.mediaLinkColumn);
                                    }
                                    if ((thumbUrl == null) || (thumbUrl.equals(""))) {
                                        thumbUrl = cursor.getString(this.thumbColumn);
                                    }
                                    if ((thumbUrl != null) && (!thumbUrl.equals(""))) {
                                        // The old image is cleared so a recycled row does not show
                                        // another entry's thumbnail while loading.
                                        thumbnailView.setImageBitmap(null);
                                        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(this, thumbnailView);
                                        // Tagging the view with its own task lets onPostExecute
                                        // check that it is still the current load for this view.
                                        thumbnailView.setTag(loadTask);
                                        // The task receives the entry URI, not thumbUrl, and reads
                                        // the image through the content resolver for that entry.
                                        loadTask.execute(new Uri[]{entryUri});
                                    } else {
                                        thumbnailView.setImageResource(R.drawable.rss_feed_default);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (holder.titleView != null) {
                    String str = cursor.getString(this.titleColumn);
                    if (str != null) {
                        // Titles may contain HTML, and any images inside them are replaced by the
                        // transparent placeholder.
                        holder.titleView.setText(Html.fromHtml(str, imageGetter, null));
                    } else {
                        holder.titleView.setText("");
                    }
                }
                if (holder.descriptionView != null) {
                    String str = cursor.getString(this.summaryColumn);
                    if (str != null) {
                        String title = cursor.getString(this.titleColumn);
                        // The summary is hidden when it is null, empty or identical to the title,
                        // which avoids a repeated line.
                        if ((str.equals(title)) || (str.equals(""))) {
                            holder.descriptionView.setVisibility(View.GONE);
                        } else {
                            // Only leading whitespace is stripped: for example, "  Hello world"
                            // shows as "Hello world".
                            holder.descriptionView.setText(str.replaceAll("^\\s+", ""));
                            // Visibility is reset explicitly because a recycled row may have been
                            // set to GONE by an earlier binding.
                            if (holder.descriptionView.getVisibility() != View.VISIBLE) {
                                holder.descriptionView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holder.descriptionView.setVisibility(View.GONE);
                    }
                }
                if (holder.dateView != null) {
                    String pubDateText = cursor.getString(this.pubDateColumn);
                    if ((pubDateText != null) && (!pubDateText.equals(""))) {
                        Date pubDate = DateFormatUtils.parseDate(pubDateText);
                        Date now = new Date();
                        if (pubDate != null) {
                            // relative text for entries up to three days old, full date otherwise
                            String str = null;
                            if (this.context != null) {
                                // A future pubdate gives a negative elapsed time, skips every
                                // relative branch and gets the absolute format below.
                                long elapsed = now.getTime() - pubDate.getTime();
                                if (elapsed >= 0L) {
                                    if (elapsed < 60 * 1000L) {
                                        // Example: 45000 ms elapsed gives 45 seconds, passed both
                                        // as the plural count and as the format argument.
                                        long seconds = elapsed / 1000L;
                                        str = this.context
                                                .getResources()
                                                .getQuantityString(R.plurals.seconds_ago,
                                                        (int) seconds, new Object[]{Long.valueOf(seconds)});
                                    } else if (elapsed < 60 * 60 * 1000L) {
                                        // Example: 150000 ms gives 2 minutes by integer division,
                                        // and the remainder is dropped.
                                        long minutes = elapsed / (60 * 1000L);
                                        if (minutes >= 0L) {
                                            str = this.context
                                                    .getResources()
                                                    .getQuantityString(R.plurals.minutes_ago,
                                                            (int) minutes, new Object[]{Long.valueOf(minutes)});
                                        }
                                    } else if (elapsed < 24 * 60 * 60 * 1000L) {
                                        long hours = elapsed / (60 * 60 * 1000L);
                                        if (hours >= 0L) {
                                            str = this.context
                                                    .getResources()
                                                    .getQuantityString(R.plurals.hours_ago,
                                                            (int) hours, new Object[]{Long.valueOf(hours)});
                                        }
                                    } else if (elapsed < 3 * 24 * 60 * 60 * 1000L) {
                                        // Example: 200000000 ms is 2 days, since one day is
                                        // 86400000 ms; only this branch also appends the short
                                        // time of day.
                                        long days = elapsed / (24 * 60 * 60 * 1000L);
                                        if (days >= 0L) {
                                            str = this.context
                                                    .getResources()
                                                    .getQuantityString(R.plurals.days_ago,
                                                            (int) days, new Object[]{Long.valueOf(days)});
                                            str = str + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(pubDate);
                                        }
                                    }
                                }
                            }
                            // Reached for future dates, entries at least three days old, or a null
                            // context; it shows the medium date plus the short time.
                            if (str == null) {
                                str = DateFormat.getDateInstance(DateFormat.MEDIUM).format(pubDate);
                                str = str + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(pubDate);
                            }
                            holder.dateView.setText(str);
                        } else {
                            holder.dateView.setText("");
                        }
                    } else {
                        holder.dateView.setText("");
                    }
                }
            }
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView attaches rows itself.
        View itemView = this.inflater.inflate(this.layoutId, parent, false);
        if (itemView != null) {
            EntryViewHolder holder = new EntryViewHolder();
            holder.titleView = ((TextView) itemView.findViewById(this.titleViewId));
            holder.descriptionView = ((TextView) itemView.findViewById(this.descriptionViewId));
            holder.dateView = ((TextView) itemView.findViewById(this.dateViewId));
            if (this.showThumbnails) {
                holder.thumbnailView = ((ImageView) itemView.findViewById(this.thumbnailViewId));
            } else {
                holder.thumbnailView = null;
            }
            // A custom size is applied to the thumbnail and its selector overlay together, so the
            // two stay the same size.
            if ((this.thumbWidth != 0) && (this.thumbHeight != 0) && (holder.thumbnailView != null)) {
                holder.thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(this.thumbWidth, this.thumbHeight, Gravity.CENTER));
                ImageView selectorView = (ImageView) itemView.findViewById(R.id.thumbnail_selector);
                if (selectorView != null) {
                    selectorView.setLayoutParams(new FrameLayout.LayoutParams(this.thumbWidth, this.thumbHeight, Gravity.CENTER));
                }
            }
            // This holder tag is what bindView and onContentChanged read back.
            itemView.setTag(holder);
        }
        return itemView;
    }

    @Override
    protected final void onContentChanged() {
        int top = 0;
        int firstPosition;
        int firstEntryId;
        if (this.listView != null) {
            // Captured before the reload: the first visible position and the id of the entry in
            // the first child view.
            firstPosition = this.listView.getFirstVisiblePosition();
            if (this.hasHeader) {
                // Subtracting the header maps the list position to a cursor position; a negative
                // result means the header is on top, and nothing is tracked.
                firstPosition--;
            }
            firstEntryId = -1;
            if (firstPosition >= 0) {
                View firstChild = this.listView.getChildAt(0);
                if (firstChild != null) {
                    EntryViewHolder holder = (EntryViewHolder) firstChild.getTag();
                    if (holder != null) {
                        firstEntryId = holder.entryId;
                    }
                }
            }
        } else {
            firstEntryId = -1;
            firstPosition = 0;
        }
        // The parent reloads the cursor here, so the capture above must run before this call,
        // while the old rows are still laid out.
        super.onContentChanged();
        // keep the entry that was first visible at the same place after the reload
        if ((firstEntryId != -1) && (this.listView != null)) {
            Cursor entries = getCursor();
            if ((entries != null) && (!entries.isClosed()) && (entries.moveToFirst())) {
                // Scans the reloaded cursor linearly for the remembered id, with position counting
                // cursor rows from zero.
                int position = 0;
                do {
                    if (entries.getInt(this.idColumn) == firstEntryId) {
                        // No scroll happens when the entry did not move; if the id is gone, the
                        // loop ends without scrolling.
                        if (position != firstPosition) {
                            // Example: the entry was at cursor row 5 and is now at row 8, and the
                            // list's first visible position is 6 with one header. selection is 8 -
                            // 5 + 6 = 9, which is row 8 plus the header.
                            int selection = position - firstPosition + this.listView.getFirstVisiblePosition();
                            View firstChild = this.listView.getChildAt(0);
                            if (firstChild != null) {
                                // The first child's current top offset is kept so the restored row
                                // sits at the same pixel height.
                                top = firstChild.getTop();
                            }
                            this.listView.setSelectionFromTop(selection, top);
                        }
                        return;
                    }
                    position++;
                } while (entries.moveToNext());
            }
        }
    }
}
