/*
 * Fetches a URL into a file in steps: openConnection sets headers and timeouts and rejects error
 * statuses, hasContentType lets the caller check the answer, and download streams the body to
 * disk. From download on, the connection is closed and disconnected when the copy ends, and
 * progress and cancellation pass through the DownloadTask's fields.
 */
package com.mivorio.dev245803.app275428;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file for FileDownloader.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * Opens the connection, asking for the accepted type with the given user agent (null for the
     * default), and fails on an HTTP error status.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // getResponseCode sends the request, so headers must be set before this line; any 4xx or
        // 5xx status becomes an IOException.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    /** True when the answer's content type is one of the types. */
    static boolean hasContentType(HttpURLConnection connection, Collection types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        for (Object candidate : types) {
            // A prefix match on the lowercased type, so "audio/mpeg; charset=utf-8" still matches
            // "audio/mpeg"; candidates must be given in lower case.
            if (type.toLowerCase().startsWith(String.valueOf(candidate))) {
                return true;
            }
        }
        return false;
    }

    /** Saves the body to the file, reporting progress; a cancelled task stops and leaves no file. */
    static void download(HttpURLConnection connection, File dest, DownloadTask task) throws IOException {
        // getContentLength is -1 when the server sends no length, so progress reports can carry a
        // total of -1.
        long total = connection.getContentLength();
        long done = 0;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Cancellation is checked before each read, so at most one more 8 KB chunk is written
            // after a cancel.
            while (!task.cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                task.onProgress(done, total);
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        if (task.cancelled) {
            dest.delete();
        }
    }
}
