/*
 * Stand-in for the feed-parser library, which no registry serves: a SAX reader that keeps the
 * path of the current element and calls the ElementRules registered for that path.
 */
package com.feeds.parser;

import com.feeds.parser.rules.ElementRule;
import com.feeds.parser.rules.RuleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedParser {
    /** Held while a document is parsed. */
    public static final Object LOCK = new Object();

    private final Map<String, List<ElementRule>> rulesByPath = new HashMap<String, List<ElementRule>>();
    private volatile boolean cancelled;

    public FeedParser(ElementRule[] rules) {
        for (ElementRule rule : rules) {
            List<ElementRule> list = rulesByPath.get(rule.path);
            if (list == null) {
                list = new ArrayList<ElementRule>();
                rulesByPath.put(rule.path, list);
            }
            list.add(rule);
        }
    }

    /** Stops a running parse at the next element; the parse then returns quietly. */
    public void cancel() {
        cancelled = true;
    }

    public void parse(InputStream in, Object target) throws FeedParseException, IOException {
        synchronized (LOCK) {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(new InputSource(in), new Handler(target));
            } catch (CancelledException e) {
                // cancel() was called
            } catch (SAXException e) {
                throw new FeedParseException(e);
            } catch (javax.xml.parsers.ParserConfigurationException e) {
                throw new FeedParseException(e);
            }
        }
    }

    private static final class CancelledException extends SAXException {
    }

    private final class Handler extends DefaultHandler {
        private final Object target;
        private final Deque<String> paths = new ArrayDeque<String>();
        private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

        Handler(Object target) {
            this.target = target;
            paths.push("");
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            if (cancelled) {
                throw new CancelledException();
            }
            String path = paths.peek() + "/" + name(uri, localName);
            paths.push(path);
            texts.push(new StringBuilder());
            List<ElementRule> rules = rulesByPath.get(path);
            if (rules == null) {
                return;
            }
            for (ElementRule rule : rules) {
                if (rule.type == RuleType.TAG) {
                    rule.onTag(true, target);
                } else if (rule.type == RuleType.ATTRIBUTE) {
                    for (int i = 0; i < rule.attributes.length; i++) {
                        rule.onAttribute(i, attribute(attrs, rule.attributes[i]), target);
                    }
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!texts.isEmpty()) {
                texts.peek().append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String path = paths.pop();
            String text = texts.pop().toString();
            if (!texts.isEmpty()) {
                texts.peek().append(text);
            }
            List<ElementRule> rules = rulesByPath.get(path);
            if (rules == null) {
                return;
            }
            for (ElementRule rule : rules) {
                if (rule.type == RuleType.CHARACTER) {
                    rule.onText(text, target);
                } else if (rule.type == RuleType.TAG) {
                    rule.onTag(false, target);
                }
            }
        }

        private String name(String uri, String localName) {
            return uri == null || uri.length() == 0 ? localName : "[" + uri + "]" + localName;
        }

        private String attribute(Attributes attrs, String name) {
            if (name.startsWith("[")) {
                int end = name.indexOf(']');
                return attrs.getValue(name.substring(1, end), name.substring(end + 1));
            }
            return attrs.getValue("", name);
        }
    }
}
