/*
 * Downloads one feed per intent over HTTP, parses it and writes the items through a ChannelWriter
 * for the channel id given in the extras. When the response is gzip-encoded it is unzipped first.
 * In the general branch, the first bytes are checked for RDF, RSS or Atom tags, and a rule list
 * for the matching formats is built before FeedParser streams the document. The flickr-activity
 * branch skips that check and uses RSS rules with media on. A FEED_STARTING broadcast goes out
 * before the download, and FEED_PROCESSED only once the static counter of running feeds is back to
 * zero. Failures become messages posted to the handler made in onCreate.
 */
package com.mivorio.dev245803.app275428;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.feeds.parser.FeedParseException;
import com.feeds.parser.FeedParser;
import com.feeds.parser.rules.ElementRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
    /**
     * Static so that onDestroy can cancel a parse that is still running. It is set just before
     * parse and cleared once the intent is done.
     */
    private static FeedParser feedParser = null;
    /**
     * Raised before each download and lowered after it, so FEED_PROCESSED waits until the count
     * falls back to zero.
     */
    private static int activeFeedCount = 0;

    /**
     * Both fields are overwritten by every intent that carries extras.
     */
    private long channelId = -1;
    private String url = "";
    /**
     * The main thread's Handler, kept while the service lives so that errors reach the user.
     */
    private Handler handler = null;
    private ChannelWriter channelWriter = null;
    /**
     * Reused across intents; each addItemFields call appends rules to the list it is given.
     */
    private FeedItemFieldsParser itemCollector = new FeedItemFieldsParser();

    /**
     * Posts the message to the handler's thread. It is dropped silently when there is no handler.
     */
    private void showError(String message) {
	if (handler != null) {
	    handler.post(new ErrorPoster(this, message));
	}
    }

    public RssService() {
	super("RssService");
    }

    @Override
    public void onCreate() {
	super.onCreate();

	// Create a handler to allow updates to run on the UI thread.
	handler = new Handler();
    }

    @Override
    public void onDestroy() {
	// Cancels the parse in progress, if any, before the service goes away.
	if (feedParser != null) {
	    feedParser.cancel();
	    feedParser = null;
	}
	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	Bundle options = intent.getExtras();

	url = "";

	// An intent without extras does nothing: it sends no broadcast, makes no request and leaves
	// the counter unchanged.
	if (options != null) {
	    // getLong returns 0 when CHANNEL_ID is missing.
	    channelId = options.getLong("CHANNEL_ID");
	    url = options.getString("URL");
	    boolean mediaSupport = options.getBoolean("MEDIA_SUPPORT");
	    boolean flickrActivity = options.getBoolean("FLICKR_ACTIVITY", false);
	    boolean youTubeFeed = options.getBoolean("YOU_TUBE_FEED", false);
	    // For YouTube feeds the rules are built with media off, but the writer below still gets
	    // true through mediaSupport || youTubeFeed. For example, MEDIA_SUPPORT true with
	    // YOU_TUBE_FEED true gives rules with false and a writer with true.
	    if (youTubeFeed)
		mediaSupport = false;

	    Intent broadcast = new Intent();
	    broadcast.setAction("com.mivorio.dev245803.app275428.intent.action.FEED_STARTING");
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra("URL", url);
	    broadcast.putExtra("STARTING", true);
	    sendBroadcast(broadcast);

	    activeFeedCount++;

	    if (!flickrActivity) {
		ChannelWriter writer = new ChannelWriter(this.getContentResolver(), channelId, mediaSupport
			|| youTubeFeed);
		channelWriter = writer;

		// The user agent is set both as a system property and in the client's parameters.
		System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev245803.app275428)");
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		try {
		    HttpGet httpget = new HttpGet(url);
		    // Sets a 10 second socket read timeout. Redirects are turned off, so a 3xx response
		    // body is passed to the parser as it is.
		    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10 * 1000));
		    params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev245803.app275428)");
		    HttpClientParams.setRedirecting(params, false);
		    HttpResponse response = httpclient.execute(httpget);

		    InputStream is = response.getEntity().getContent();

		    Header hContentEncoding = response.getFirstHeader("Content-Encoding");
		    if (hContentEncoding != null && hContentEncoding.getValue().equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(is);
		    }
		    PushbackInputStream pis = null;
		    try {
			PushbackWrapper wrapper = new PushbackWrapper(is);
			// The pushback size of 1024 matches the sniff buffer, so every byte read below can be
			// unread.
			pis = new PushbackInputStream(wrapper, 1024);

			// Peek at the first bytes to detect the feed format
			byte[] buffer = new byte[1024];
			// Reads up to 1024 bytes only to look for format tags. On an empty stream, read is -1
			// and nothing is pushed back.
			int read = pis.read(buffer);
			String fb = new String(buffer);
			boolean bRDF = fb.contains("<rdf:RDF");
			boolean bAtom = fb.contains("<feed");
			boolean bRSS = fb.contains("<rss");

			// Pushes the sniffed bytes back so the parser sees the document from its first byte.
			if (read > 0)
			    pis.unread(buffer, 0, read);

			// If we can't figure out the feed type, try both RSS
			// and Atom
			if (bRDF || bAtom || bRSS) {
			} else {
			    bAtom = true;
			    bRSS = true;
			}

			// Rules go in the order RDF, RSS, Atom. When several tags are found, for example both
			// "<rdf:RDF" and "<rss", every matching set is added.
			ArrayList<ElementRule> ruleList = new ArrayList<ElementRule>();

			if (bRDF) {
			    itemCollector.addItemFields(ruleList, new RdfFeedParser(), mediaSupport, youTubeFeed, true);
			    itemCollector.addItemFields(ruleList, new RdfItemParser(), mediaSupport, youTubeFeed, true);
			}

			if (bRSS) {
			    itemCollector.addItemFields(ruleList, new RssItemRules(mediaSupport), mediaSupport, youTubeFeed, true);
			}

			if (bAtom) {
			    itemCollector.addItemFields(ruleList, new AtomFeedParser(), mediaSupport, youTubeFeed, true);
			}

			ElementRule[] parserRules = new ElementRule[ruleList.size()];
			parserRules = ruleList.toArray(parserRules);

			FeedParser newFeedParser = new FeedParser(parserRules);
			// Published to the static field before parsing, so onDestroy can cancel it during
			// parse.
			feedParser = newFeedParser;

			newFeedParser.parse(pis, writer);
		    } catch (FeedParseException e) {
			showError("Error parsing XML");
		    } catch (IOException e) {
			showError(e.getMessage());
		    } catch (Exception e) {
			// Other failures while reading the feed are ignored
		    } finally {
			// Closes the pushback stream and then the response stream, whether or not parsing
			// failed.
			if (pis != null)
			    pis.close();
			is.close();
		    }
		} catch (UnknownHostException e) {
		    showError("Unable to resolve host, your data connection appears to be unavailable.");
		} catch (IOException e) {
		    showError(e.getMessage());
		} catch (IllegalArgumentException e) {
		    showError(e.getMessage());
		} catch (IllegalStateException e) {
		    showError("Invalid URL unable to process data.");
		}
	    } else {
		// Flickr activity feeds always use a media-enabled writer and RSS-only rules, with no
		// format check.
		ChannelWriter writer = new ChannelWriter(this.getContentResolver(), channelId, true);
		channelWriter = writer;

		// Only the system property sets the user agent here; no USER_AGENT parameter is added.
		System.setProperty("httpclient.useragent", "com.mivorio.dev245803.app275428");
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		try {
		    HttpGet httpget = new HttpGet(url);
		    params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10 * 1000));
		    HttpClientParams.setRedirecting(params, false);
		    HttpResponse response = httpclient.execute(httpget);

		    InputStream is = response.getEntity().getContent();

		    Header hContentEncoding = response.getFirstHeader("Content-Encoding");
		    if (hContentEncoding != null && hContentEncoding.getValue().equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(is);
		    }
		    PushbackInputStream pis = null;
		    try {
			pis = new PushbackInputStream(is, 1024);

			ArrayList<ElementRule> ruleList = new ArrayList<ElementRule>();

			itemCollector.addItemFields(ruleList, new RssItemRules(true), true, false, false);

			ElementRule[] parserRules = new ElementRule[ruleList.size()];
			parserRules = ruleList.toArray(parserRules);

			FeedParser newFeedParser = new FeedParser(parserRules);
			feedParser = newFeedParser;

			newFeedParser.parse(pis, writer);
		    } catch (FeedParseException e) {
			showError("Error parsing XML");
		    } catch (IOException e) {
			showError(e.getMessage());
		    } catch (Exception e) {
			// Other failures while reading the feed are ignored
		    } finally {
			if (pis != null)
			    pis.close();

			is.close();
		    }

		} catch (UnknownHostException e) {
		    showError("Unable to resolve host, your data connection appears to be unavailable.");
		} catch (IOException e) {
		    showError(e.getMessage());
		} catch (IllegalArgumentException e) {
		    showError(e.getMessage());
		} catch (IllegalStateException e) {
		    showError("Invalid URL unable to process data.");
		}
	    }

	    // The finished broadcast carries this intent's URL, even though several feeds may have
	    // been running.
	    if (--activeFeedCount == 0) {
		Intent broadcast2 = new Intent();
		broadcast2.setAction("com.mivorio.dev245803.app275428.intent.action.FEED_PROCESSED");
		broadcast2.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast2.putExtra("URL", url);
		broadcast2.putExtra("STARTING", false);
		sendBroadcast(broadcast2);
	    }

	    if (feedParser != null) {
		// Clears the static reference so that a later onDestroy does not cancel a parser that has
		// already finished.
		feedParser = null;
	    }
	}

    }
}
