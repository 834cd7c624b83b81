/*
 * Handles an item's Atom link attributes, which FeedRules registers in the order type, rel, href.
 * When href arrives, it writes an image enclosure to media_link and thumb, or an HTML self or
 * alternate link to link.
 */
package com.mivorio.dev245803.app275428;

final class AtomLinkRelHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;
    private String lastType;
    private String lastRel;
    private String lastHref;

    AtomLinkRelHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
        lastType = "";
        lastRel = "";
        lastHref = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        switch (index)
        {
        case 0:
            lastType = value;
            break;
        case 1:
            lastRel = value;
            break;
        case 2:
        {
            // The checks below read the type and rel stored by earlier calls at indices 0 and 1,
            // which are not cleared between elements.
            lastHref = value;
            if (lastType != null && lastType.indexOf("image") != -1 && lastRel != null && lastRel.equals("enclosure"))
            {
                writer.setField("media_link", lastHref);
                writer.setField("thumb", lastHref);
            }
            // The two breaks skip the link write unless type is null or text/html and rel is null,
            // self or alternate; e.g. type=image/jpeg, rel=enclosure fills thumb above and stops
            // here.
            if (lastType != null && !lastType.equals("text/html"))
            {
                break;
            }
            if (lastRel != null && !lastRel.equals("self") && !lastRel.equals("alternate"))
            {
                break;
            }
            writer.setField("link", value);
            break;
        }
        default:
            break;
        }
    }
}
