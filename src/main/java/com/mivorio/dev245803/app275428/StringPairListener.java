/*
 * Callback that receives one label and value pair per accept call.
 */
package com.mivorio.dev245803.app275428;

public interface StringPairListener {
    public void accept(String label, String value);
}
