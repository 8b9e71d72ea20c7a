/*
 * Bottom toolbar for the library screen, with list, shelf and order-by image buttons. After
 * inflation, one LibraryBottomBarClickListener built with this bar serves all three buttons.
 * setShelfMode swaps which of the list and shelf buttons is shown. A CommandListener stored
 * through setCommandListener can be read by outside classes through the static accessor.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.CommandListener;
import unnamed.LibraryBottomBarClickListener;

public class LibraryBottomBar extends RelativeLayout {
	private CommandListener commandListener;
	private ImageButton listButton;
	private ImageButton shelfButton;
	private ImageButton orderByButton;
	boolean visibleByDefault = true;

	/**
	 * Returns null until a listener has been set on the bar.
	 */
	public static CommandListener getCommandListener(LibraryBottomBar bar) {
		return bar.commandListener;
	}
	
	public LibraryBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LibraryBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		listButton = findViewById(R.id.list);
		shelfButton = findViewById(R.id.shelf);
		orderByButton = findViewById(R.id.order_by_btn);
		// One instance, constructed with this bar, is shared by the three buttons below. It is
		// created only after the lookups, so each button must exist in the layout or the next
		// lines throw.
		LibraryBottomBarClickListener actionButtonClickListener = new LibraryBottomBarClickListener(this);
		listButton.setOnClickListener(actionButtonClickListener);
		shelfButton.setOnClickListener(actionButtonClickListener);
		orderByButton.setOnClickListener(actionButtonClickListener);
	}

	/**
	 * Applies the app typeface. A NullPointerException, such as one caused by a null textView, is
	 * logged under the class's simple name and not rethrown.
	 */
	private void setDefaultTypeface(TextView textView) {
		try {
			textView.setTypeface(AppSettings.getInstance().getTypeface());
		} catch (NullPointerException e) {
			Log.e(this.getClass().getSimpleName(), this.getClass().getSimpleName() + " layout couldn't be able to set typeface of current textview.");
		}
	}

	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}

	/**
	 * Exactly one of the two buttons is visible. true shows the shelf button and sets the list
	 * button to GONE so it takes no layout space; false does the reverse. Requires onFinishInflate
	 * to have run, and a null Boolean fails on unboxing.
	 */
	public void setShelfMode(Boolean isShelfMode) {
		listButton.setVisibility(isShelfMode ? View.GONE : View.VISIBLE);
		shelfButton.setVisibility(isShelfMode ? View.VISIBLE : View.GONE);
	}
	
}
