/*
 * Stores an element's text in the named writer field after removing only leading whitespace; e.g.
 * "\n  Title " becomes "Title " with the trailing space kept.
 */
package com.mivorio.dev245803.app275428;

final class TextFieldHandler extends com.feeds.parser.rules.ElementRule
{

    final String fieldName;

    TextFieldHandler(com.feeds.parser.rules.RuleType ruleType, String path, String[] attributes, String field)
    {
        super(ruleType, path, attributes);
        fieldName = field;
    }

    @Override
    public final void onText(String value, Object target)
    {
        ((ChannelWriter)target).setField(fieldName, value.replaceAll("^\\s+", ""));
    }
}
