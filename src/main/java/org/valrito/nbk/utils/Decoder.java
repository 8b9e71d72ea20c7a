/*
 * Contract for turning raw bytes into a string of text.
 */
package org.valrito.nbk.utils;

public interface Decoder {
    public String decode(byte[] data);
}
