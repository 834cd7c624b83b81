/*
 * Rule set for RSS 2.0 feeds: items live at /rss/channel/item, and their plain fields map to child
 * element paths. Extra rules add the channel image and, when media is enabled at construction, the
 * media:content handler.
 */
package com.mivorio.dev245803.app275428;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssItemRules extends FeedRules
{

    private boolean hasMedia;

    public RssItemRules(boolean mediaEnabled)
    {
        hasMedia = mediaEnabled;
    }

    @Override
    public final Map getFieldPaths()
    {
        // A new map is built on each call; the ITEM key carries the item path itself rather than a
        // field path.
        HashMap paths = new HashMap();
        paths.put("title", "/rss/channel/item/title");
        paths.put("link", "/rss/channel/item/link");
        paths.put("description", "/rss/channel/item/description");
        paths.put("pubdate", "/rss/channel/item/pubDate");
        paths.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        paths.put("ITEM", getItemPath());
        return paths;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        // The channel image url is read at channel level, outside any item.
        FeedItemFieldsParser.addField(rules, "channel_image", "/rss/channel/image/url");
        if (hasMedia)
        {
            rules.add(new MediaContentHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
        }
    }

    @Override
    public final String getItemPath()
    {
        return "/rss/channel/item";
    }
}
