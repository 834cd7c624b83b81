/*
 * Fetches the stats page of a stream in the background. doInBackground resolves /7.html on the
 * stream's host, reads the whole body and turns it into a StreamInfo, giving StreamInfo.empty() on
 * any IOException. onPostExecute passes the result to the listener.
 */
package com.mivorio.dev245803.app275428;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's stats from its server's /7.html page.
 */
final class StreamStatsTask extends TrackInfoTask<String> {
    private final StatsListener listener;

    StreamStatsTask(StatsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... streamUris) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUris[0]), "/7.html").openConnection();
            // Connecting and each read give up after 10 seconds; the timeout surfaces as an
            // IOException, which yields empty stats.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // SHOUTcast servers give the stats page only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (com.mivorio.dev245803.app275428)");
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                int read;
                // Cancellation stops the reading, but whatever was read so far is still parsed.
                while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                    page.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // ISO-8859-1 maps every byte to one character, so any byte sequence decodes without
            // error.
            return StreamInfo.parse(page.toString("ISO-8859-1"));
        } catch (IOException e) {
            return StreamInfo.empty();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask calls this on the main thread, and only when the task was not cancelled.
        listener.onStatsReceived((StreamInfo) result);
    }
}
