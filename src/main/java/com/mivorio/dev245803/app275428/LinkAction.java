/*
 * Lists the three ways an entry's link can be handled.
 */
package com.mivorio.dev245803.app275428;

public enum LinkAction {
    SHOW_RSS_CONTENT,
    OPEN_LINK_IN_APP,
    OPEN_LINK_IN_BROWSER;
}
