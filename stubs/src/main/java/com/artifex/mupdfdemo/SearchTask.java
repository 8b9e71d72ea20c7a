/*
 * Stand-in for MuPDF's text search (the MuPDF viewer library is not served): looks page by page,
 * from the page shown in the given direction, for the text in the core; the first page with boxes
 * goes to onTextFound. When none is found after a page other than the first, the listener may
 * search from the first page.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

public abstract class SearchTask {
    public interface ISearch {
        void onSearchFromFirst();
    }

    private final MuPDFCore core;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ISearch listener;
    private volatile Thread running;

    public SearchTask(Context context, MuPDFCore core) {
        this.core = core;
    }

    protected abstract void onTextFound(SearchTaskResult result);

    public void setSearchListener(ISearch listener) {
        this.listener = listener;
    }

    public void stop() {
        Thread thread = running;
        running = null;
        if (thread != null)
            thread.interrupt();
    }

    /** The search starts past searchPage when that is the page shown (the next hit), else on the page shown. */
    public void go(final String text, final int direction, final int displayPage, int searchPage) {
        stop();
        final int start = searchPage == displayPage ? displayPage + direction : displayPage;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int page = start; page >= 0 && page < core.countPages(); page += direction) {
                    if (running != Thread.currentThread())
                        return;
                    final RectF[] boxes = core.searchPage(page, text);
                    if (boxes != null && boxes.length > 0) {
                        final SearchTaskResult result = new SearchTaskResult(page);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onTextFound(result);
                            }
                        });
                        return;
                    }
                }
                if (displayPage > 0 && listener != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchFromFirst();
                        }
                    });
            }
        });
        running = thread;
        thread.start();
    }
}
