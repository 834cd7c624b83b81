/*
 * Gives FeedRules the element paths of an Atom feed. Every field is a path below the entry
 * element, with the namespace written in brackets before each element name. The extra rules read
 * xml:base from the feed and from each entry, the rel, type and href attributes of the link
 * element, and the feed logo as the channel_image field.
 */
package com.mivorio.dev245803.app275428;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom 1.0 entries. Links come from the link element's attributes, and xml:base on the
 * feed and on each entry resolves relative links.
 */
final class AtomFeedParser extends FeedRules
{
    static final String ATOM = "[http://www.w3.org/2005/Atom]";
    static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

    @Override
    public final Map getFieldPaths()
    {
        HashMap paths = new HashMap();
        // The title path, for example, is /[ns]feed/[ns]entry/[ns]title, where [ns] stands for the
        // bracketed ATOM namespace.
        paths.put("title", getItemPath() + "/" + ATOM + "title");
        paths.put("description", getItemPath() + "/" + ATOM + "summary");
        paths.put("content", getItemPath() + "/" + ATOM + "content");
        paths.put("pubdate", getItemPath() + "/" + ATOM + "published");
        paths.put("updated", getItemPath() + "/" + ATOM + "updated");
        // ITEM holds the entry path itself, alongside the field paths.
        paths.put("ITEM", getItemPath());
        return paths;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        rules.add(new FeedXmlBaseHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
        rules.add(new XmlBaseHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath(), XML_BASE));
        rules.add(new AtomLinkHandler(this, com.feeds.parser.rules.RuleType.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
        FeedItemFieldsParser.addField(rules, "channel_image", "/" + ATOM + "feed/" + ATOM + "logo");
    }

    @Override
    public final String getItemPath()
    {
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }
}
