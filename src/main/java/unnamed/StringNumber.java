/*
 * Number that keeps the exact text and parses it again on each conversion. Equality and hashing
 * use the text, so "1" and "1.0" are unequal.
 */
package unnamed;

import java.math.BigDecimal;

public final class StringNumber extends Number {
    public final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        String value = this.value;
        return this != other ? other instanceof StringNumber && (value == ((StringNumber) other).value || value.equals(((StringNumber) other).value)) : true;
    }

    /**
     * Tries int, then long cut to its low 32 bits, so "4294967297" gives 1, then BigDecimal, so
     * "3.9" gives 3.
     */
    @Override
    public final int intValue() {
        try {
            return Integer.parseInt(this.value);
        }
        catch(NumberFormatException e) {
            long longValue;
            try {
                longValue = Long.parseLong(this.value);
            }
            catch(NumberFormatException e2) {
                return new BigDecimal(this.value).intValue();
            }

            return ((int)longValue);
        }
    }

    @Override
    public final long longValue() {
        try {
            return Long.parseLong(this.value);
        }
        catch(NumberFormatException e) {
            return new BigDecimal(this.value).longValue();
        }
    }

    /**
     * Unlike the integer conversions, this has no BigDecimal fallback; malformed text throws
     * NumberFormatException, as in floatValue.
     */
    @Override
    public final double doubleValue() {
        return Double.parseDouble(this.value);
    }

    @Override
    public final float floatValue() {
        return Float.parseFloat(this.value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
