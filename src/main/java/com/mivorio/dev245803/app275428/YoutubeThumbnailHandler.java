/*
 * Writes each received attribute value, the url of a thumbnail inside the media group as
 * registered by addYoutubeRules, to the writer's thumb field.
 */
package com.mivorio.dev245803.app275428;

final class YoutubeThumbnailHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;

    YoutubeThumbnailHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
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
