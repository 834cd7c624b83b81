/*
 * Collects the fields of one feed entry, plus feed-wide settings, while a parse runs, then holds
 * them for storing. Callers call reset at each item, then setField for each tag. Link values are
 * resolved against an xml:base, and date values are rewritten as UTC text.
 */
package com.mivorio.dev245803.app275428;

import android.content.ContentResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The target of a feed parse: the rules write one entry's fields here and FeedEntrySaver stores
 * them as a row of the channel. Dates are kept in a form whose text order is time order, since the
 * entry table sorts and trims by its pubdate text.
 */
final class ChannelWriter {
    final ContentResolver contentResolver;
    final long channelId;
    final boolean loadThumbnails;
    boolean saveEnabled = true;

    String title;
    String link;
    String description;
    String content;
    String encoded;
    String pubDate;
    /**
     * Set to the time of the last reset and used as the pubdate when the item's date cannot be
     * read.
     */
    String fallbackPubDate;
    String updated;
    boolean hasDate;
    String thumb;
    String mediaLink;
    String xmlBase;
    /**
     * These two are not cleared by reset, so they carry over from item to item.
     */
    String channelImage = "";
    String feedXmlBase = "";

    ChannelWriter(ContentResolver resolver, long channelId, boolean media) {
        this.contentResolver = resolver;
        this.channelId = channelId;
        this.loadThumbnails = media;
        // Calling reset here means every entry field is non-null before the first item.
        reset();
    }

    /** Clears the entry's fields at the start of an item; the feed's own fields stay. */
    void reset() {
        title = link = description = content = encoded = updated = thumb = mediaLink = xmlBase = "";
        fallbackPubDate = sortableDate(new Date());
        pubDate = fallbackPubDate;
        hasDate = false;
    }

    /**
     * Unknown names are ignored. A link is resolved when it is set, so an item's xmlbase must be
     * set before its link for the base to apply.
     */
    void setField(String name, String value) {
        if ("title".equals(name)) {
            title = value;
        } else if ("link".equals(name)) {
            link = resolve(value);
        } else if ("description".equals(name)) {
            description = value;
        } else if ("content".equals(name)) {
            content = value;
        } else if ("encoded".equals(name)) {
            encoded = value;
        } else if ("pubdate".equals(name)) {
            // An unreadable pubdate falls back to the reset time, while an unreadable updated
            // value keeps its raw text.
            pubDate = sortable(value, fallbackPubDate);
        } else if ("updated".equals(name)) {
            updated = sortable(value, value);
        } else if ("thumb".equals(name)) {
            thumb = value;
        } else if ("media_link".equals(name)) {
            mediaLink = value;
        } else if ("channel_image".equals(name)) {
            channelImage = value;
        } else if ("xmlbase".equals(name)) {
            xmlBase = value;
        } else if ("feed_xmlbase".equals(name)) {
            feedXmlBase = value;
        }
    }

    /** Takes the first image of the html as the thumbnail. */
    boolean findThumb(String html) {
        if (html == null || html.length() == 0) {
            return false;
        }
        // Takes the first img with a src attribute in document order. The src is kept as written
        // and is not resolved against a base.
        Element image = Jsoup.parse(html).select("img[src]").first();
        if (image == null) {
            return false;
        }
        thumb = image.attr("src");
        return true;
    }

    private String resolve(String href) {
        // The item's base wins over the feed's. With neither, or with a malformed base, the href
        // is returned unchanged.
        String base = xmlBase.length() > 0 ? xmlBase : feedXmlBase;
        if (base.length() == 0) {
            return href;
        }
        try {
            return new URL(new URL(base), href).toString();
        } catch (MalformedURLException e) {
            return href;
        }
    }

    private static String sortable(String text, String unreadable) {
        Date date = DateFormatUtils.parseDate(text);
        return date == null ? unreadable : sortableDate(date);
    }

    private static String sortableDate(Date date) {
        // Fixed-width fields run from year down to second, in UTC and Locale.US. Comparing two
        // results as text therefore compares them as times, whatever the device zone or locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
