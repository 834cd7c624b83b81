/*
 * Base for feed-format rule sets. A subclass supplies the item path and its field paths, and the
 * add methods append ElementRule instances to a caller's list, each bound to a path built from
 * getItemPath() with bracketed namespace URIs. addMediaRules and addYoutubeRules register
 * attribute rules that fill thumb, media_link and link, plus text fields through
 * FeedItemFieldsParser.addField. addExtraRules does nothing unless overridden, as RssItemRules
 * does.
 */
package com.mivorio.dev245803.app275428;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules
{

    FeedRules()
    {
    }

    public void addExtraRules(ArrayList rules)
    {
    }

    /**
     * includeMediaContent adds the media:content handler that can set thumb and media_link;
     * includeGroupThumbnail adds a thumbnail rule inside the media group path.
     */
    public void addMediaRules(ArrayList rules, boolean includeGroupThumbnail, boolean includeMediaContent)
    {
        // Media RSS thumbnails are registered under two namespace spellings, with and without a
        // trailing slash, so a feed using either form is covered.
        rules.add(new ThumbnailUrlHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        rules.add(new MrssThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[] {
            "url"
        }));
        rules.add(new MrssContentThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[] {
            "url"
        }));
        rules.add(new EnclosureHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/enclosure", new String[] {
            "type", "url", "length"
        }));
        if (includeMediaContent)
        {
            rules.add(new MediaContentThumbHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
        }
        // The attribute names here fix the indices the handler switches on: type is 0, rel is 1
        // and href is 2.
        rules.add(new AtomLinkRelHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[] {
            "type", "rel", "href"
        }));
        // The text of an item's image/url element, or of its image element, is also taken as
        // thumb.
        FeedItemFieldsParser.addField(rules, "thumb", getItemPath() + "/image/url");
        FeedItemFieldsParser.addField(rules, "thumb", getItemPath() + "/image");
        if (includeGroupThumbnail)
        {
            String groupThumbnailPath = getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail";
            rules.add(new GroupThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, groupThumbnailPath, new String[] {
                "url"
            }));
        }
    }

    public abstract String getItemPath();

    public abstract Map getFieldPaths();

    public void addYoutubeRules(ArrayList rules)
    {
        String path = getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail";
        rules.add(new YoutubeThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, path, new String[] {
            "url"
        }));
        // url is index 0 and the namespaced format attribute is index 1, matching
        // YoutubeFormatHandler's switch.
        rules.add(new YoutubeFormatHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        String uploadedPath = getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded";
        // The upload time fills updated, which FeedEntrySaver uses as the date when no pubDate was
        // parsed.
        FeedItemFieldsParser.addField(rules, "updated", uploadedPath);
        path = getGroupPath() + "/[http://search.yahoo.com/mrss/]description";
        FeedItemFieldsParser.addField(rules, "description", path);
    }

    public String getGroupPath()
    {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }
}
