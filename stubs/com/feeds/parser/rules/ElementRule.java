/*
 * Stand-in for the feed-parser library, which no registry serves: a rule that FeedParser calls
 * for each element whose path equals the rule's. A path is the element names from the root, each
 * prefixed with its bracketed namespace URI when it has one, e.g. /rss/channel/item/[uri]thumbnail.
 */
package com.feeds.parser.rules;

public abstract class ElementRule {
    public final RuleType type;
    public final String path;
    /** Attribute names for ATTRIBUTE rules, namespaced ones as [uri]name. */
    public final String[] attributes;

    protected ElementRule(RuleType type, String path, String[] attributes) {
        this.type = type;
        this.path = path;
        this.attributes = attributes;
    }

    /** ATTRIBUTE: the value of attributes[index], or null when the element lacks it. */
    public void onAttribute(int index, String value, Object target) {
    }

    /** CHARACTER: the element's text. */
    public void onText(String text, Object target) {
    }

    /** TAG: true at the element's start, false at its end. */
    public void onTag(boolean isStart, Object target) {
    }
}
