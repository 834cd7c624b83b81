/*
 * Copies a non-null value of the first registered attribute into the writer's xmlbase field. Any
 * other index is ignored, and a null value leaves the field untouched by this rule.
 */
package com.mivorio.dev245803.app275428;

final class XmlBaseHandler extends com.feeds.parser.rules.ElementRule
{
    final AtomFeedParser owner;

    XmlBaseHandler(AtomFeedParser parser, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = parser;
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        switch (index)
        {
        case 0:
            if (value != null)
            {
                writer.setField("xmlbase", value);
            }
            break;
        default:
            break;
        }
    }
}
