/*
 * Holds a hyperlink's own id, the id of its doc item, and its target parsed into an Android Uri.
 * The package-private accessors convert the Uri to and from a string for DbHyperlinkDao, mapping
 * null to null both ways. getRange, getTitle and getDocItem throw UnsupportedOperationException.
 */
package org.valrito.sqlite.dom;

import android.net.Uri;

import unnamed.DocItem;
import unnamed.Range;

public class DbHyperlink {


    private long docItemId;

    private long hyperlinkId;

    private Uri uri;


    public DbHyperlink() {
    }

    public DbHyperlink(long hyperlinkId) {
        this.hyperlinkId = hyperlinkId;
    }

    public DbHyperlink(long hyperlinkId, long docItemId, String uri) {
        this.hyperlinkId = hyperlinkId;
        this.docItemId = docItemId;
        this.uri = uri == null ? null : Uri.parse(uri);
    }

    public Uri getURI() {
        return uri;
    }

    public Range getRange() {

        throw new UnsupportedOperationException();
    }

    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    long getHyperlinkId() {
        return hyperlinkId;
    }

    void setHyperlinkId(long hyperlinkId) {
        this.hyperlinkId = hyperlinkId;
    }

    long getDocItemId() {
        return docItemId;
    }

    void setDocItemId(long docItemId) {
        this.docItemId = docItemId;
    }

    /**
     * Returns the string form that the DAO writes to the URI column.
     */
    String getUri() {
        return uri == null ? null : uri.toString();
    }

    void setUri(String uri) {
        this.uri = uri == null ? null : Uri.parse(uri);
    }

    public DocItem getDocItem() {
        throw new UnsupportedOperationException();
    }

}
