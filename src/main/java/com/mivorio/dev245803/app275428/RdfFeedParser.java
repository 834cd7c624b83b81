/*
 * Reuses every RdfItemParser path, changing only the namespace prefix. The date and content paths
 * keep their fixed namespaces.
 */
package com.mivorio.dev245803.app275428;

/**
 * Rules for RSS 0.90, the first RDF feeds, whose elements are in Netscape's namespace.
 */
final class RdfFeedParser extends RdfItemParser
{
    RdfFeedParser()
    {
        super("[http://my.netscape.com/rdf/simple/0.9/]");
    }
}
