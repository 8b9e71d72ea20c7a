/*
 * Implements the SAX Attributes interface over one flat String array that holds five entries per
 * attribute, in the order URI, local name, qualified name, type and value. Index-based getters
 * find a slot as index × 5 plus a fixed offset. Name-based lookups scan the array five slots at a
 * time and stop at the first match. A list is filled only by copying another list, and
 * removeAttribute shrinks it in place.
 */
package unnamed;

import org.xml.sax.Attributes;

public final class AttributeList implements Attributes
{
    /**
     * Number of attributes stored; the array holds length × 5 live entries and any slots past that
     * are null.
     */
    public int length;
    public String[] data;
    
    /**
     * An empty list has no backing array; every loop is bounded by length × 5, so with length 0
     * the null array is never read.
     */
    public AttributeList() {
        this.length = 0;
        this.data = null;
    }
    
    public AttributeList(final AttributeList list) {
        this.length = 0;
        this.data = null;
        if (this.data != null) {
            for (int i = 0; i < this.length * 5; ++i) {
                this.data[i] = null;
            }
        }
        this.length = 0;
        this.length = list.getLength();
        if (this.length > 0) {
            // The array is sized exactly to the source's count: 3 attributes give 15 slots, with
            // the third attribute starting at index 10.
            this.data = new String[this.length * 5];
            for (int j = 0; j < this.length; ++j) {
                this.data[j * 5] = list.getURI(j);
                this.data[j * 5 + 1] = list.getLocalName(j);
                this.data[j * 5 + 2] = list.getQName(j);
                this.data[j * 5 + 3] = list.getType(j);
                this.data[j * 5 + 4] = list.getValue(j);
            }
        }
    }
    
    /**
     * Throws for an index outside 0..length-1; later attributes move down one position and the
     * vacated last group is nulled. For length 3 and n = 0, ten entries are copied from index 5 to
     * 0, length drops to 2 and slots 10 to 14 are cleared.
     */
    public final void removeAttribute(final int n) {
        if (n < 0 || n >= this.length) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("Attempt to modify attribute at illegal index: ").append(n).toString());
        }
        // Removing the last attribute needs no shift, only the clearing below.
        if (n < this.length - 1) {
            System.arraycopy(this.data, (n + 1) * 5, this.data, n * 5, (this.length - n - 1) * 5);
        }
        // length is decremented first, so these five writes clear the group that was last before
        // removal.
        this.data[--this.length * 5] = null;
        this.data[this.length * 5 + 1] = null;
        this.data[this.length * 5 + 2] = null;
        this.data[this.length * 5 + 3] = null;
        this.data[this.length * 5 + 4] = null;
    }
    
    /**
     * Returns the position of the first attribute whose URI and local name both equal the
     * arguments, or -1; n counts attributes while i steps through array slots.
     */
    @Override
    public final int getIndex(final String uri, final String localName) {
        int n;
        for (int i = n = 0; i < this.length * 5; i += 5, ++n) {
            if (this.data[i].equals(uri) && this.data[i + 1].equals(localName)) {
                return n;
            }
        }
        return -1;
    }
    
    /**
     * Each index getter returns null for an out-of-range index instead of throwing, unlike
     * removeAttribute.
     */
    @Override
    public final String getLocalName(final int n) {
        if (n < 0 || n >= this.length) {
            return null;
        }
        return this.data[n * 5 + 1];
    }
    
    @Override
    public final String getQName(final int n) {
        if (n < 0 || n >= this.length) {
            return null;
        }
        return this.data[n * 5 + 2];
    }
    
    @Override
    public final String getType(final int n) {
        if (n < 0 || n >= this.length) {
            return null;
        }
        return this.data[n * 5 + 3];
    }
    
    @Override
    public final String getURI(final int n) {
        if (n < 0 || n >= this.length) {
            return null;
        }
        return this.data[n * 5];
    }
    
    @Override
    public final String getValue(final int n) {
        if (n < 0 || n >= this.length) {
            return null;
        }
        return this.data[n * 5 + 4];
    }
    
    /**
     * Matches by URI and local name like getIndex and returns the type of the first match, or
     * null.
     */
    @Override
    public final String getType(final String s, final String s2) {
        for (int i = 0; i < this.length * 5; i += 5) {
            if (this.data[i].equals(s) && this.data[i + 1].equals(s2)) {
                return this.data[i + 3];
            }
        }
        return null;
    }

    @Override
    public final String getValue(final String s, final String s2) {
        for (int i = 0; i < this.length * 5; i += 5) {
            if (this.data[i].equals(s) && this.data[i + 1].equals(s2)) {
                return this.data[i + 4];
            }
        }
        return null;
    }
    
    /**
     * Qualified-name lookups compare only the third slot of each group; if names repeat, the first
     * match wins.
     */
    @Override
    public final int getIndex(final String s) {
        int n;
        for (int i = n = 0; i < this.length * 5; i += 5, ++n) {
            if (this.data[i + 2].equals(s)) {
                return n;
            }
        }
        return -1;
    }
    
    @Override
    public final String getType(final String s) {
        for (int i = 0; i < this.length * 5; i += 5) {
            if (this.data[i + 2].equals(s)) {
                return this.data[i + 3];
            }
        }
        return null;
    }
    
    @Override
    public final String getValue(final String s) {
        for (int i = 0; i < this.length * 5; i += 5) {
            if (this.data[i + 2].equals(s)) {
                return this.data[i + 4];
            }
        }
        return null;
    }
    
    @Override
    public final int getLength() {
        return this.length;
    }
}
