package org.valrito.util;

import java.util.Date;

/**
 * Dates the app stamps its records with.
 */
public final class DateTime {
    public static Date now() {
        return new Date();
    }
}
