package com.mivorio.dev245803.app275428;

/**
 * Declares no members; implementing it adds no methods.
 */
public interface Marker {
}
