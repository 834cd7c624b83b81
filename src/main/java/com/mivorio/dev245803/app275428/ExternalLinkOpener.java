/*
 * Starts an ACTION_VIEW activity for a URL string.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a link to whatever app views it, the browser for web pages.
 */
final class ExternalLinkOpener {
    private ExternalLinkOpener() {
    }

    static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
