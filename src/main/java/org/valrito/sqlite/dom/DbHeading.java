/*
 * Every accessor throws UnsupportedOperationException, so asking a heading for its level, title,
 * text, range or item fails at run time.
 */
package org.valrito.sqlite.dom;

import unnamed.DocItem;
import unnamed.Range;

public class DbHeading {

    public short getLevel() {
        throw new UnsupportedOperationException();
    }

    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    public String getText() {
        throw new UnsupportedOperationException();
    }

    public Range getRange() {
        throw new UnsupportedOperationException();
    }

    public DocItem getDocItem() {
        throw new UnsupportedOperationException();
    }
}
