/*
 * Checked exception that only carries a message.
 */
package org.valrito.bookserivce;

public class DiskFullException extends Exception {
    public DiskFullException(String message) {
        super(message);
    }
}
