/*
 * Stand-in for MuPDF's search hit (the MuPDF viewer library is not served): the page the text was
 * found on; the last one is kept for the next step of the search.
 */
package com.artifex.mupdfdemo;

public class SearchTaskResult {
    private static SearchTaskResult current;

    public final int pageNumber;

    public SearchTaskResult(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public static SearchTaskResult get() {
        return current;
    }

    public static void set(SearchTaskResult result) {
        current = result;
    }
}
