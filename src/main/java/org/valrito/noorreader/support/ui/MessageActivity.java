/*
 * Shows the text passed in the "message" extra inside a drawer activity with an up button.
 * LinkMovementMethod makes links inside that text clickable, and a missing extra leaves the view
 * empty.
 */
package org.valrito.noorreader.support.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;

public class MessageActivity extends BaseDrawerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setToolbar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		enableParentActivity(true);

		TextView textView = (TextViewEx) findViewById(R.id.txt_message);
		textView.setMovementMethod(new LinkMovementMethod());
		CharSequence message = getIntent().getCharSequenceExtra("message");

		textView.setText(message);
	}
	
}
