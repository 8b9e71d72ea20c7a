/*
 * Both accessors throw UnsupportedOperationException, so reading an image's size or item fails.
 */
package org.valrito.sqlite.dom;

import unnamed.DocItem;

public class DbImage {

    public int getImageSize() {
        throw new UnsupportedOperationException();
    }

    public DocItem getDocItem() {
        throw new UnsupportedOperationException();
    }
}
