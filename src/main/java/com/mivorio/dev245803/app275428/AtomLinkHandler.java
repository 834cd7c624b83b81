/*
 * Reads an Atom link element's rel, type and href attributes and, once href arrives, writes the
 * href to the ChannelWriter either as the entry link or as an image enclosure.
 */
package com.mivorio.dev245803.app275428;

final class AtomLinkHandler extends com.feeds.parser.rules.ElementRule
{
    final AtomFeedParser owner;
    /**
     * The three stored values are never cleared here, so each decision at index 2 uses whatever
     * indices 0 and 1 last stored.
     */
    private String lastHref;
    private String lastRel;
    private String lastType;

    AtomLinkHandler(AtomFeedParser parser, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = parser;
        lastHref = "";
        lastRel = "";
        lastType = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        switch (index)
        {
        case 0:
            lastRel = value;
            break;
        case 1:
            lastType = value;
            break;
        case 2:
            lastHref = value;
            // A null type counts as text/html and a null rel counts as a match; e.g.
            // rel=alternate, type=text/html, href=x sets link to x.
            if ((lastType == null || lastType.equals("text/html")) && (lastRel == null || lastRel.equals("self") || lastRel.equals("alternate")))
            {
                writer.setField("link", value);
            }
            // e.g. rel=enclosure, type=image/png sets both media_link and thumb. A text/html or
            // null type cannot pass this test, so at most one of the two branches fires.
            if (lastType != null && lastType.indexOf("image") != -1 && lastRel != null && lastRel.equals("enclosure"))
            {
                writer.setField("media_link", value);
                writer.setField("thumb", value);
            }
            break;
        default:
            break;
        }
    }
}
