/*
 * Stand-in for MuPDF's outline entry (the MuPDF viewer library is not served): one contents
 * entry with its depth, title and zero-based page.
 */
package com.artifex.mupdfdemo;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
