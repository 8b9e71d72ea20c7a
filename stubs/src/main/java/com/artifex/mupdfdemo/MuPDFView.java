/*
 * Stand-in for MuPDF's page view interface (the MuPDF viewer library is not served).
 */
package com.artifex.mupdfdemo;

public interface MuPDFView {
    void deselectAnnotation();

    boolean markupSelection(Annotation.Type type);

    void releaseBitmaps();
}
