/*
 * For the optional media:content rule in FeedRules, an image-typed element sets media_link and, if
 * no thumb has been set yet, thumb as well.
 */
package com.mivorio.dev245803.app275428;

final class MediaContentThumbHandler extends com.feeds.parser.rules.ElementRule
{
    final FeedRules owner;
    private String mediaLink;
    private String mediaType;

    MediaContentThumbHandler(FeedRules rules, com.feeds.parser.rules.RuleType ruleType, String path, String... attributes)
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
            mediaLink = value;
            break;
        case 1:
            mediaType = value;
            if (mediaType != null && mediaType.indexOf("image") != -1)
            {
                // Only an empty string counts as unset, so a null or earlier non-empty thumb is
                // kept. e.g. url=a.jpg, type=image/jpeg with thumb "" sets both fields to a.jpg.
                if ("".equals(writer.thumb))
                {
                    writer.setField("thumb", mediaLink);
                }
                writer.setField("media_link", mediaLink);
            }
            break;
        default:
            break;
        }
    }
}
