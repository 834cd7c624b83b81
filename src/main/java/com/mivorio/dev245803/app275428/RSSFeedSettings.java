/*
 * Declares no fields or methods and holds no settings state itself.
 */
package com.mivorio.dev245803.app275428;

public final class RSSFeedSettings {
}
