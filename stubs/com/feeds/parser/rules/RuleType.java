/*
 * Stand-in for the feed-parser library, which no registry serves: the kind of an ElementRule.
 */
package com.feeds.parser.rules;

public enum RuleType {
    /** Called at the element's start and end. */
    TAG,
    /** Called with each listed attribute of the element. */
    ATTRIBUTE,
    /** Called with the element's text at its end. */
    CHARACTER
}
