/*
 * Passes every call through to the wrapped stream and adds no behaviour of its own.
 */
package com.mivorio.dev245803.app275428;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The response stream as RssService hands it to its PushbackInputStream.
 */
final class PushbackWrapper extends FilterInputStream {
    PushbackWrapper(InputStream in) {
        super(in);
    }
}
