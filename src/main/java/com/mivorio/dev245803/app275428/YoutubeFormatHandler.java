/*
 * Reads a media:content url and its YouTube format attribute, and writes the url to media_link
 * only when the format is exactly "5".
 */
package com.mivorio.dev245803.app275428;

final class YoutubeFormatHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;
    private String lastValue;
    private String lastFormat;

    YoutubeFormatHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
        lastValue = "";
        lastFormat = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        switch (index)
        {
        case 0:
            lastValue = value;
            break;
        case 1:
            // Format arrives at index 1, after url, so the stored url is used; any other format,
            // or a null one, leaves media_link as it was.
            lastFormat = value;
            if (lastFormat != null && lastFormat.equals("5"))
            {
                writer.setField("media_link", lastValue);
            }
            break;
        default:
            break;
        }
    }
}
