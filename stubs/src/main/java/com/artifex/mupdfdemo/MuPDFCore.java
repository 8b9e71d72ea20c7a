/*
 * Stand-in for MuPDF's document core (the MuPDF engine is native and not served). There is no PDF
 * engine here: openDocument refuses every file with an IOException, so callers take their own
 * failure paths.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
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
}
