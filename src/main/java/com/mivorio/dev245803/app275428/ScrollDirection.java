/*
 * Three scroll direction states: none, left or right.
 */
package com.mivorio.dev245803.app275428;

enum ScrollDirection {
	NONE, LEFT, RIGHT
}
