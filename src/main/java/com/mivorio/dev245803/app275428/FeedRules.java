package com.mivorio.dev245803.app275428;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base for feed formats. Subclasses supply getItemPath and getFieldPaths, and every path built
 * here starts from the item path.
 */
abstract class FeedRules
{

    FeedRules()
    {
    }

    public void addExtraRules(ArrayList rules)
    {
    }

    /**
     * Registers thumbnail sources. Several of them write thumb. MediaContentThumbHandler is the
     * only one that writes it just when thumb is still empty.
     */
    public void addMediaRules(ArrayList rules, boolean includeGroupThumbnail, boolean includeMediaContent)
    {
        rules.add(new ThumbnailUrlHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        // This is the same element with the namespace spelled without a trailing slash, so feeds
        // declaring either spelling are matched.
        rules.add(new MrssThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss]thumbnail").toString(), new String[] {
            "url"
        }));
        rules.add(new MrssContentThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        // Attribute order type, url, length must match EnclosureHandler's indices 0 and 1.
        rules.add(new EnclosureHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/enclosure").toString(), new String[] {
            "type", "url", "length"
        }));
        if (includeMediaContent)
        {
            rules.add(new MediaContentThumbHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
                "url", "type"
            }));
        }
        // Attribute order type, rel, href must match the indices AtomLinkRelHandler switches on.
        rules.add(new AtomLinkRelHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://www.w3.org/2005/Atom]link").toString(), new String[] {
            "type", "rel", "href"
        }));
        // Both an image/url child and a bare image element map to thumb.
        FeedItemFieldsParser.addField(rules, "thumb", (new StringBuilder()).append(getItemPath()).append("/image/url").toString());
        FeedItemFieldsParser.addField(rules, "thumb", (new StringBuilder()).append(getItemPath()).append("/image").toString());
        if (includeGroupThumbnail)
        {
            String groupThumbnailPath = (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString();
            rules.add(new GroupThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, groupThumbnailPath, new String[] {
                "url"
            }));
        }
    }

    public abstract String getItemPath();

    public abstract Map getFieldPaths();

    /**
     * Registers media:group rules for thumbnail, content with its format attribute, uploaded
     * (stored as updated) and description.
     */
    public void addYoutubeRules(ArrayList rules)
    {
        String path = (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString();
        rules.add(new YoutubeThumbnailHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, path, new String[] {
            "url"
        }));
        rules.add(new YoutubeFormatHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        String uploadedPath = (new StringBuilder()).append(getGroupPath()).append("/[http://gdata.youtube.com/schemas/2007]uploaded").toString();
        FeedItemFieldsParser.addField(rules, "updated", uploadedPath);
        path = (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]description").toString();
        FeedItemFieldsParser.addField(rules, "description", path);
    }

    public String getGroupPath()
    {
        return (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]group").toString();
    }
}
