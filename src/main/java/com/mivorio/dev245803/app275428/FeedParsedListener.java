package com.mivorio.dev245803.app275428;

import java.util.List;

/**
 * Callback that receives two raw lists. This interface does not fix their element types.
 */
public interface FeedParsedListener
{

    public abstract void onFeedParsed(List list, List list1);
}
