/*
 * Builds a WebView page from the arguments bundle set in newInstance, so the values survive when
 * the fragment is recreated. With SHOW_LINK it loads the link itself; otherwise it writes HTML
 * from the title, date and content. RSSContentWebViewClient calls onPageLoadStarted and
 * onPageLoadFinished to show and hide the progress view.
 */
package com.mivorio.dev245803.app275428;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One entry's page: its title, date and content, or the linked page itself.
 */
public class RSSContentFragment extends Fragment {
    boolean pageLoading;
    private View progress;

    static RSSContentFragment newInstance(String title, String link, String content, String postedDate, int displayOptions) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("postedDate", postedDate);
        args.putInt("displayOptions", displayOptions);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        progress = view.findViewById(R.id.content_progress);
        ExtendedWebView webView = (ExtendedWebView) view.findViewById(R.id.content_webview);
        webView.setWebViewClient(new RSSContentWebViewClient(this));
        Bundle args = getArguments();
        String link = args.getString("link");
        if (args.getInt("displayOptions") == RSSClassicContentActivity.SHOW_LINK) {
            webView.loadUrl(link);
        } else {
            // Html.fromHtml strips the title's markup and the result is then escaped, so it shows
            // as plain text; String.valueOf turns a null title into the text "null". The date and
            // the content go in unescaped, with the content read as HTML.
            String html = "<h3>" + TextUtils.htmlEncode(Html.fromHtml(String.valueOf(args.getString("title"))).toString()) + "</h3><p><small>"
                    + args.getString("postedDate") + "</small></p>" + args.getString("content");
            // Using the link as the base URL lets relative links and images in the content resolve
            // against the entry's page.
            webView.loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
        }
        return view;
    }

    void onPageLoadStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    void onPageLoadFinished() {
        progress.setVisibility(View.GONE);
    }
}
