/*
 * Checks how RSSContentWebViewClient routes links. A tel: link starts a dial activity with the
 * same data, and a mailto: link starts a view activity; neither loads in the WebView. An http link
 * starts nothing and loads in place.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSSContentWebViewClientTest {
    @Test
    public void dialAndMailLinksGoToAnActivityOthersLoadInPlace() {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        RSSContentFragment fragment = RSSContentFragment.newInstance("t", "http://127.0.0.1/", "c", "", 0);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commit();
        // Runs the add at once, so the fragment is attached to the activity before the client is
        // built on it.
        activity.getSupportFragmentManager().executePendingTransactions();
        RSSContentWebViewClient client = new RSSContentWebViewClient(fragment);
        WebView view = new WebView(activity);

        client.shouldOverrideUrlLoading(view, "tel:5551234");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        client.shouldOverrideUrlLoading(view, "mailto:news@127.0.0.1");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Null shows that neither the tel: nor the mailto: link was loaded in the view.
        assertNull(shadowOf(view).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(view, "http://127.0.0.1/next.html");
        // No started activity means the http link was kept in the WebView.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("http://127.0.0.1/next.html", shadowOf(view).getLastLoadedUrl());
    }
}
