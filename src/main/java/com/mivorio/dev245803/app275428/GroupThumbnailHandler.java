/*
 * Attribute rule for a thumbnail inside the media group: every attribute value it receives is
 * written to the writer's thumb field without filtering. FeedRules registers it with the single
 * attribute url.
 */
package com.mivorio.dev245803.app275428;

final class GroupThumbnailHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;

    GroupThumbnailHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ((ChannelWriter)target).setField("thumb", value);
    }
}
