/*
 * Mutable label and value holder whose fields start as empty strings, not null.
 */
package com.mivorio.dev245803.app275428;

final class StringPair {
	String label = "";
	String value = "";
}
