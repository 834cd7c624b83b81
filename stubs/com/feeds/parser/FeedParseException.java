/*
 * Stand-in for the feed-parser library, which no registry serves: the document is not XML that
 * can be read.
 */
package com.feeds.parser;

public class FeedParseException extends Exception {
    public FeedParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
