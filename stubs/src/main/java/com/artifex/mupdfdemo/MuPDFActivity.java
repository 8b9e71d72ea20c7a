/*
 * Stand-in for MuPDF's PDF viewer screen (the MuPDF viewer library is not served): it asks
 * MuPDFCore to open the document named by the intent (its data path, else the "doc_id" extra);
 * as the core refuses every file, the screen says why and closes.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

public class MuPDFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getData() != null ? getIntent().getData().getPath() : getIntent().getStringExtra("doc_id");
        try {
            MuPDFCore.openDocument(this, path, getIntent().getType(), savedInstanceState);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
