/*
 * Hands Html.fromHtml the adapter's shared transparent drawable for every image source, so none
 * are fetched.
 */
package com.mivorio.dev245803.app275428;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class PlaceholderImageGetter implements Html.ImageGetter {
    @Override
    public final Drawable getDrawable(String source) {
        return RSSEntryListAdapter.placeholderDrawable;
    }
}
