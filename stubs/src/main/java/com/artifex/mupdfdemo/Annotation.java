/*
 * Stand-in for MuPDF's annotation (the MuPDF viewer library is not served): its kinds.
 */
package com.artifex.mupdfdemo;

public class Annotation {
    public enum Type {TEXT, HIGHLIGHT, UNDERLINE, STRIKEOUT, INK}
}
