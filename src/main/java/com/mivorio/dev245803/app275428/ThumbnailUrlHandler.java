/*
 * Writes each received attribute value, registered as the url of a Media RSS thumbnail in the
 * trailing-slash namespace, straight to the writer's thumb field.
 */
package com.mivorio.dev245803.app275428;

final class ThumbnailUrlHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;

    ThumbnailUrlHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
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
