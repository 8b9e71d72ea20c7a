/*
 * Stand-in for MuPDF's PDF reader activity (MuPDF is not served). It hands the book (the intent's
 * data, else its "doc_id") to the stand-in core, which refuses every file, so the screen says so
 * and closes.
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
        String document = getIntent().getData() != null ? getIntent().getData().getPath() : getIntent().getStringExtra("doc_id");
        try {
            MuPDFCore.openDocument(this, document, getIntent().getType(), savedInstanceState);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
