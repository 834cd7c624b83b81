/*
 * An empty final class with no fields or methods of its own.
 */
package com.mivorio.dev245803.app275428;

public final class RSSFeedAppConfig {
}
