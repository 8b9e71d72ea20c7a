/*
 * Stand-in for MuPDF's annotation (the MuPDF viewer library is not served): its kind and place.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class Annotation extends RectF {
    public enum Type {TEXT, HIGHLIGHT, UNDERLINE, STRIKEOUT, INK}

    public final Type type;

    public Annotation(float left, float top, float right, float bottom, Type type) {
        super(left, top, right, bottom);
        this.type = type;
    }
}
