package org.valrito.noorreader.bibliography;

import unnamed.StringPredicate;

/**
 * Accepts every URL; used as the document view's link-click filter.
 */
public final class AcceptAllFilter implements StringPredicate {
    @Override
    public boolean accepts(final String url) {
        return true;
    }
}
