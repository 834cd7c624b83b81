/*
 * Enumerates five image action values with no behaviour attached.
 */
package com.mivorio.dev245803.app275428;

public enum ImageAction {
	Center, Move, Zoom, Layout, Reset
}
