/*
 * Exposes the content URI that addresses channel rows, alongside BaseColumns' _id name.
 */
package com.mivorio.dev245803.app275428;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelColumns implements BaseColumns {
    public static final Uri channelsUri = Uri.parse("content://com.mivorio.dev245803.app275428.provider.RSSFeed/channels");
}
