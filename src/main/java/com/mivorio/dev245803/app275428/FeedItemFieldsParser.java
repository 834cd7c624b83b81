/*
 * Turns a FeedRules field-path map into parse rules appended to a caller-supplied list. Each known
 * field name with a path gets a character-text rule, and the ITEM path gets a tag rule bound to
 * this parser. Extra rules from FeedRules follow, then either YouTube or media rules.
 */
package com.mivorio.dev245803.app275428;

import java.util.ArrayList;
import java.util.Map;

public final class FeedItemFieldsParser {
    /**
     * Appends a CHARACTER rule for fieldPath with an empty string array, labelled with
     * feedFieldName.
     */
    public static void addField(ArrayList rule, String feedFieldName, String fieldPath) {
        rule.add(new TextFieldHandler(com.feeds.parser.rules.RuleType.CHARACTER, fieldPath, new String[0], feedFieldName));
    }

    public final void addItemFields(ArrayList rules, FeedRules feedRules, boolean hasMediaFeed, boolean hasYoutube, boolean YoutubeHQ) {
        Map fields = feedRules.getFieldPaths();
        String str;
        if ((str = (String) fields.get("title")) != null) {
            addField(rules, "title", str);
        }
        if ((str = (String) fields.get("link")) != null) {
            addField(rules, "link", str);
        }
        if ((str = (String) fields.get("description")) != null) {
            addField(rules, "description", str);
        }
        if ((str = (String) fields.get("content")) != null) {
            addField(rules, "content", str);
        }
        if ((str = (String) fields.get("pubdate")) != null) {
            addField(rules, "pubdate", str);
        }
        if ((str = (String) fields.get("updated")) != null) {
            addField(rules, "updated", str);
        }
        if ((str = (String) fields.get("encoded")) != null) {
            addField(rules, "encoded", str);
        }
        if ((str = (String) fields.get("ITEM")) != null) {
            rules.add(new FeedEntrySaver(this, com.feeds.parser.rules.RuleType.TAG, str));
        }
        feedRules.addExtraRules(rules);
        // YouTube rules take precedence when both flags are set, so a media feed that is also
        // YouTube never gets media rules.
        if (hasYoutube) {
            feedRules.addYoutubeRules(rules);
        } else if (hasMediaFeed) {
            feedRules.addMediaRules(rules, !hasYoutube, YoutubeHQ);
        }
    }
}
