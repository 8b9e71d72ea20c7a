/*
 * Stand-in for MuPDF's outline hand-over (the MuPDF viewer library is not served): the contents
 * one screen leaves for the next to show.
 */
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    private static OutlineActivityData singleton;

    public OutlineItem[] items;

    public static synchronized OutlineActivityData get() {
        if (singleton == null)
            singleton = new OutlineActivityData();
        return singleton;
    }
}
