/*
 * Names two focus states, NoFocus and Focused, with no data or behaviour of their own.
 */
package com.mivorio.dev245803.app275428;

public enum FocusState {
    NoFocus, Focused
}
