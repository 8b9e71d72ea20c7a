/*
 * Stand-in for MuPDF's page adapter (the MuPDF viewer library is not served): one view per page
 * of the core. Without an engine nothing is drawn on them.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core, boolean singlePage, boolean rightToLeft) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new PageView(context);
    }

    /** A blank page. */
    static final class PageView extends View implements MuPDFView {
        PageView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public void deselectAnnotation() {
            invalidate();
        }

        @Override
        public boolean markupSelection(Annotation.Type type) {
            return false;
        }

        @Override
        public void releaseBitmaps() {
            setBackground(null);
        }
    }
}
