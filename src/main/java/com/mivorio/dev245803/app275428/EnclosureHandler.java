/*
 * Reads an RSS enclosure's type and url attributes and, when the type contains "image", writes the
 * url as the item's thumb.
 */
package com.mivorio.dev245803.app275428;

final class EnclosureHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;
    private String linkType;
    private String enclosureLink;

    EnclosureHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
        linkType = "";
        enclosureLink = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        switch (index)
        {
        case 0:
        {
            linkType = value;
            break;
        }
        case 1:
        {
            // Type must arrive at index 0 before url at index 1, as FeedRules registers type, url,
            // length; length falls to default and is ignored. e.g. type=audio/mpeg leaves thumb
            // alone.
            enclosureLink = value;
            if (linkType != null && linkType.indexOf("image") != -1)
            {
                writer.setField("thumb", enclosureLink);
            }
            break;
        }
        default:
            break;
        }
    }
}
