/*
 * Relays WebView page-load start and finish to the owning content fragment and decides where
 * tapped URLs go. Dial, mail, map and store schemes go to system activities. Other URLs reached
 * through a hit on page content open externally unless they are asset URLs. Any failure falls back
 * to loading the URL inside the WebView.
 */
package com.mivorio.dev245803.app275428;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RSSContentWebViewClient extends WebViewClient {
    final RSSContentFragment fragment;

    RSSContentWebViewClient(RSSContentFragment rssContentFragment) {
        this.fragment = rssContentFragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // pageLoading is set before the callback, so the fragment sees the new state when it
        // reacts.
        this.fragment.pageLoading = false;
        this.fragment.onPageLoadFinished();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.fragment.pageLoading = true;
        this.fragment.onPageLoadStarted();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                this.fragment.startActivity(intent);
            } catch (Exception e) {
                view.loadUrl(url);
            }
        } else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                this.fragment.startActivity(intent);
            } catch (Exception e) {
                view.loadUrl(url);
            }
        } else {
            // The URL is sent out only when the hit test reports a known element type; a null or
            // UNKNOWN result keeps it in the WebView.
            boolean openExternal = false;

            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult != null && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                openExternal = true;
            }
            if (openExternal) {
                try {
                    boolean isLocalUrl = URLUtil.isAssetUrl(url);
                    if (!isLocalUrl) {

                        try {
                            ExternalLinkOpener.openLink(view.getContext(), url);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            view.loadUrl(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                }
            } else {
                view.loadUrl(url);
            }
        }
        // Returns true in every case, since each branch has already either launched an activity or
        // called loadUrl itself.
        return true;
    }
}
