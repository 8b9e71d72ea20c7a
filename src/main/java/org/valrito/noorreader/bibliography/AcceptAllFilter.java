/*
 * A StringPredicate whose accepts returns true for every URL without looking at it.
 */
package org.valrito.noorreader.bibliography;

import unnamed.StringPredicate;

public final class AcceptAllFilter implements StringPredicate {
    @Override
    public final boolean accepts(String url) {
        return true;
    }
}
