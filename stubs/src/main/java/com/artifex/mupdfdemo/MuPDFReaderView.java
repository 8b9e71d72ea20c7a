/*
 * Stand-in for MuPDF's document pager (the MuPDF viewer library is not served): a ReaderView with
 * the viewer's modes and link switch; a tap reports no hit.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

public class MuPDFReaderView extends ReaderView {
    public enum Mode {Viewing, Selecting, Drawing}

    private Mode mode = Mode.Viewing;
    private boolean linksEnabled;

    public MuPDFReaderView(Context context, boolean rightToLeft) {
        super(context);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLinksEnabled(boolean enabled) {
        linksEnabled = enabled;
    }

    protected void onHit(Hit item) {
    }

    @Override
    protected void onTapMainDocArea() {
        onHit(Hit.Nothing);
    }
}
