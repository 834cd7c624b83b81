/*
 * Decodes an entry's thumbnail off the main thread by opening the entry URI through the adapter's
 * content resolver. Back on the main thread, it caches the bitmap under that URI and shows it only
 * if the ImageView still carries this task as its tag.
 */
package com.mivorio.dev245803.app275428;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask {
    final RSSEntryListAdapter adapter;
    /**
     * Held weakly so a pending task does not keep a scrolled-away row's view alive.
     */
    private final WeakReference imageViewRef;
    private Uri uri;

    public ThumbnailLoadTask(RSSEntryListAdapter adapter, ImageView view) {
        this.adapter = adapter;
        imageViewRef = new WeakReference(view);
    }

    private Bitmap loadBitmap(Uri... uris) {
        Bitmap bitmap = null;
        // Stored for onPostExecute, which uses it as the cache key.
        uri = uris[0];
        if (uri != null)
            try {
                InputStream inputStream = adapter.context.getContentResolver().openInputStream(uri);
                BufferedInputStream bufferedStream = new BufferedInputStream(inputStream, 1024 * 4);
                // Any failure, such as an unreadable stream or undecodable data, yields null,
                // which onPostExecute turns into the default icon.
                bitmap = BitmapFactory.decodeStream(bufferedStream);
                bufferedStream.close();
                inputStream.close();
            } catch (Exception ignored) {
            }
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBitmap((Uri[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null) {
            RSSEntryListAdapter.cacheBitmap(uri.toString(), bitmap);
        }
        if (imageViewRef != null) {
            ImageView imageView = (ImageView) imageViewRef.get();
            // A different tag means the view was rebound to another entry, so this result is only
            // cached, not shown.
            if (imageView != null && this == (ThumbnailLoadTask) imageView.getTag()) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.rss_feed_default);
                }
                imageView.setTag(null);
            }
        }
    }
}
