/*
 * Builds absolute element paths for pulling fields out of an RDF feed. Each segment is a bracketed
 * namespace followed by a local name. getFieldPaths maps field keys to paths under the item
 * element, and addExtraRules adds the channel image URL. Both rely on getItemPath and ns, so a
 * subclass changing ns moves every namespaced path together.
 */
package com.mivorio.dev245803.app275428;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RSS 1.0 (RDF) items, which stand beside the channel under rdf:RDF, dated by dc:date.
 */
class RdfItemParser extends FeedRules
{
    /**
     * The namespaced name of the RDF root element, written in the same bracketed form as ns.
     */
    static final String RDF = "[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";

    private final String ns;

    RdfItemParser()
    {
        this("[http://purl.org/rss/1.0/]");
    }

    /**
     * The namespace must include its brackets, because it is joined directly to local names with
     * nothing between.
     */
    RdfItemParser(String namespace)
    {
        ns = namespace;
    }

    @Override
    public final Map getFieldPaths()
    {
        HashMap paths = new HashMap();
        // Example: with the default ns this gives /, then the RDF root, then /, then ns + item,
        // then /, then ns + title.
        paths.put("title", getItemPath() + "/" + ns + "title");
        paths.put("link", getItemPath() + "/" + ns + "link");
        paths.put("description", getItemPath() + "/" + ns + "description");
        // The date and encoded content use their own fixed namespaces, whatever ns is.
        paths.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
        paths.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        paths.put("ITEM", getItemPath());
        return paths;
    }

    @Override
    public final void addExtraRules(ArrayList rules)
    {
        FeedItemFieldsParser.addField(rules, "channel_image", "/" + RDF + "/" + ns + "image/" + ns + "url");
    }

    @Override
    public final String getItemPath()
    {
        return "/" + RDF + "/" + ns + "item";
    }
}
