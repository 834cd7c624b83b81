/*
 * Wraps an input stream and overrides only skip, which loops over the inner skip.
 */
package com.mivorio.dev245803.app275428;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets BitmapFactory skip over a network stream: skip goes on until the bytes are skipped or the
 * stream ends, where a plain stream may skip fewer.
 */
final class BufferedStreamWrapper extends FilterInputStream {
    BufferedStreamWrapper(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            // When the inner skip makes no progress, one byte is read to tell a pause from the
            // end. At the end the loop stops short, so with 4 bytes left skip(10) returns 4.
            if (step == 0) {
                if (read() < 0) {
                    break;
                }
                step = 1;
            }
            skipped += step;
        }
        return skipped;
    }
}
