/*
 * Stand-in for MuPDF's search hit (the MuPDF viewer library is not served): the text found, its
 * page and boxes; the last one is kept for the next step of the search.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class SearchTaskResult {
    private static SearchTaskResult current;

    public final String txt;
    public final int pageNumber;
    public final RectF[] searchBoxes;

    public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return current;
    }

    public static void set(SearchTaskResult result) {
        current = result;
    }
}
