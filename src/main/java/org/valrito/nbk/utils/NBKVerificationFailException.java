/*
 * Checked exception raised when an NBK archive fails its verification.
 */
package org.valrito.nbk.utils;

public class NBKVerificationFailException extends Exception {

    public NBKVerificationFailException(String message) {
        super(message);
    }
}
