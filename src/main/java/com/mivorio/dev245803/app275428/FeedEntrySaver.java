/*
 * Turns the fields collected for one feed item into a stored entry. A start tag resets the shared
 * ChannelWriter. The matching end tag fills gaps from fallbacks (encoded text, the updated date,
 * the media link, findThumb searches of the body text, the channel image) and builds ContentValues
 * with a plain-text summary. It then optionally downloads and downsamples the thumbnail, inserts
 * the row at the entries URI, and writes the bitmap as JPEG to the inserted row's URI. Each item
 * therefore depends on a reset at its start tag being paired with a save at its end tag.
 */
package com.mivorio.dev245803.app275428;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class FeedEntrySaver extends com.feeds.parser.rules.ElementRule
{
    final FeedItemFieldsParser owner;

    FeedEntrySaver(FeedItemFieldsParser parser, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = parser;
    }

    @Override
    public final void onTag(boolean isStart, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        if (!isStart)
        {
            // With saving disabled, the item is still parsed but nothing is written.
            if (!writer.saveEnabled)
            {
                return;
            }
            ContentValues values = new ContentValues();
            if ((writer.description == null || writer.description.equals("")) && writer.encoded != null && !writer.encoded.equals(""))
            {
                writer.description = writer.encoded;
            }
            if ((writer.content == null || writer.content.equals("")) && writer.encoded != null && !writer.encoded.equals(""))
            {
                writer.content = writer.encoded;
            }
            // A pubDate still equal to fallbackPubDate means no date was parsed. updated then
            // stands in, and has_date is false only when neither exists.
            if (writer.pubDate.equals(writer.fallbackPubDate))
            {
                if (writer.updated == null || writer.updated.equals(""))
                {
                    writer.hasDate = false;
                } else
                {
                    writer.pubDate = writer.updated;
                    writer.hasDate = true;
                }
            } else
            {
                writer.hasDate = true;
            }
            if (writer.loadThumbnails && (writer.thumb == null || writer.thumb.equals("")))
            {
                writer.thumb = writer.mediaLink;
            }
            // Fallback order for thumb: the explicit thumb, then the media link, then the first of
            // description, content or encoded for which findThumb returns true, then the channel
            // image. The && stops the searches at the first success.
            if (writer.loadThumbnails && (writer.thumb == null || writer.thumb.equals("")) && !writer.findThumb(writer.description) && !writer.findThumb(writer.content) && !writer.findThumb(writer.encoded))
            {
                writer.thumb = writer.channelImage;
            }
            values.put("title", writer.title);
            values.put("link", writer.link);
            values.put("media_link", writer.mediaLink);
            values.put("description", writer.description);
            values.put("content", writer.content);
            values.put("channel_id", Long.valueOf(writer.channelId));
            values.put("pubdate", writer.pubDate);
            values.put("updated", writer.updated);
            values.put("thumb", writer.thumb);
            String summary = writer.description;
            String content = writer.content;
            // The summary comes from description, or from content when description is empty; Jsoup
            // reduces the HTML to its body text, which is capped at 300 characters.
            if (summary == null || summary.equals(""))
            {
                summary = content;
            }
            Document document = Jsoup.parse(summary);
            if (document == null)
            {
                document = Jsoup.parseBodyFragment(summary);
            }
            if (document != null)
            {
                summary = document.body().text();
            }
            if (summary.length() > 300)
            {
                values.put("summary", summary.substring(0, 300));
            } else
            {
                values.put("summary", summary);
            }
            values.put("has_date", Boolean.valueOf(writer.hasDate));
            Bitmap bitmap = null;
            if (writer.loadThumbnails && writer.thumb != null && !writer.thumb.equals(""))
            {
                try
                {
                    // The first pass decodes bounds only and consumes the stream, so the image is
                    // fetched a second time below for the real decode.
                    InputStream input = (InputStream)(new URL(writer.thumb)).getContent();
                    BufferedInputStream buffered = new BufferedInputStream(input, 4096);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new BufferedStreamWrapper(buffered), null, options);
                    if (options.outWidth != -1 && options.outHeight != -1)
                    {
                        // Sample by the side that is farther from 100 pixels
                        boolean useHeight = !(Math.abs(options.outHeight - 100) < Math.abs(options.outWidth - 100));
                        // Sampling applies only above 40000 pixels. e.g. 640x480: the width is
                        // farther from 100 (540 vs 380), 640/100=6 by integer division, floor(log2
                        // 6)=2, so inSampleSize 4 gives 160x120. A 200x200 image (exactly 40000)
                        // is decoded at full size.
                        if (options.outHeight * options.outWidth > 40000)
                        {
                            options.inSampleSize = (int)Math.pow(2D, Math.floor(Math.log(useHeight ? (double)(options.outHeight / 100) : (double)(options.outWidth / 100)) / Math.log(2D)));
                        }
                        options.inJustDecodeBounds = false;
                    } else
                    {
                        // With unknown bounds, options is dropped so the second decode uses
                        // default options at full size.
                        options = null;
                    }
                    buffered.close();
                    if (input != null)
                    {
                        input.close();
                    }
                    input = (InputStream)(new URL(writer.thumb)).getContent();
                    buffered = new BufferedInputStream(input, 4096);
                    bitmap = BitmapFactory.decodeStream(new BufferedStreamWrapper(buffered), null, options);
                    // A failed decode, or any exception below, clears thumb in the stored row, but
                    // the entry is still inserted.
                    if (bitmap == null)
                    {
                        values.put("thumb", "");
                    }
                    buffered.close();
                    if (input != null)
                    {
                        input.close();
                    }
                } catch (Exception exception)
                {
                    values.put("thumb", "");
                }
            }
            // The returned row URI is then opened for writing the thumbnail bitmap; any error
            // while writing it is ignored.
            Uri uri = writer.contentResolver.insert(EntryColumns.entriesUri, values);
            if (bitmap != null)
            {
                try
                {
                    OutputStream output = writer.contentResolver.openOutputStream(uri, "w");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
                    output.flush();
                    output.close();
                }
                catch (Exception exception) { }
            }
        } else
        {
            writer.reset();
        }
    }
}
