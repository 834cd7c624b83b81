/*
 * Copies a non-null value of the first registered attribute into the writer's feed_xmlbase field;
 * values at any other index are ignored.
 */
package com.mivorio.dev245803.app275428;

final class FeedXmlBaseHandler extends com.feeds.parser.rules.ElementRule
{
    final AtomFeedParser owner;

    FeedXmlBaseHandler(AtomFeedParser parser, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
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
            // A null value skips setField, so any earlier feed_xmlbase is not touched by this
            // rule.
            if (value != null)
            {
                writer.setField("feed_xmlbase", value);
            }
            break;
        default:
            break;
        }
    }
}
