/*
 * For an RSS media:content element, stores the url at index 0 and, when the type at index 1
 * contains "image", writes that url to media_link. RssItemRules registers it only when media is
 * enabled.
 */
package com.mivorio.dev245803.app275428;

final class MediaContentHandler extends com.feeds.parser.rules.ElementRule
{
    final RssItemRules owner;
    private String mediaLink;
    private String mediaType;

    MediaContentHandler(RssItemRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
    {
        super(ruleType, path, attributes);
        owner = rules;
        mediaLink = "";
        mediaType = "";
    }

    @Override
    public final void onAttribute(int index, String value, Object target)
    {
        ChannelWriter writer = (ChannelWriter)target;
        switch (index)
        {
        case 0:
        {
            mediaLink = value;
            break;
        }
        case 1:
        {
            mediaType = value;
            // Type arrives after url, so the decision is made at index 1 using the url already
            // stored; e.g. type=video/mp4 writes nothing.
            if (mediaType != null && mediaType.indexOf("image") != -1)
            {
                writer.setField("media_link", mediaLink);
            }
            break;
        }
        default:
            break;
        }
    }
}
