/*
 * Stand-in for MuPDF's document core (the MuPDF engine is native and not served). There is no PDF
 * engine here: openDocument refuses every file with an IOException, so callers take their own
 * failure paths. The members the viewers call on an open document answer as for an empty one.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import java.io.IOException;

public class MuPDFCore {
    private MuPDFCore() {
    }

    public static MuPDFCore openDocument(Context context, String path, String mimeType, Bundle state) throws IOException {
        throw new IOException("no PDF engine to open " + path);
    }

    public boolean needsPassword() {
        return true;
    }

    public boolean authenticatePassword(String password) {
        return false;
    }

    public OutlineItem[] getOutline() {
        return new OutlineItem[0];
    }

    public int countPages() {
        return 0;
    }

    public PointF getPageSize(int page) {
        return new PointF(0, 0);
    }

    public RectF[] searchPage(int page, String text) {
        return new RectF[0];
    }

    public boolean hasOutline() {
        return false;
    }

    public String fileFormat() {
        return "PDF";
    }

    public boolean hasChanges() {
        return false;
    }

    public void save() {
    }

    public void endProof(String file) {
    }

    public void startAlerts() {
    }

    public void stopAlerts() {
    }

    // No alert ever comes; the waiter gets null at once.
    public MuPDFAlert waitForAlert() {
        return null;
    }

    public void replyToAlert(MuPDFAlert alert) {
    }

    public void onDestroy() {
    }
}
