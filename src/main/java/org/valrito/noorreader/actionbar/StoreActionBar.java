/*
 * Header for the store screen. After inflation, one listener built with this bar serves the home,
 * notification, search and filter views, and the title gets the app typeface when the layout has a
 * title view. setTitle writes to that title, and the host's CommandListener is stored and read
 * back through the static accessor.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.CommandListener;
import unnamed.StoreActionBarClickListener;

public class StoreActionBar extends RelativeLayout {
	
	private CommandListener commandListener;
	/**
	 * Constructed with this bar and shared by the four buttons wired in onFinishInflate.
	 */
	private OnClickListener clickListener = new StoreActionBarClickListener(this);
	private TextView titleView;

	/**
	 * Returns null until setCommandListener has been called.
	 */
	public static CommandListener getCommandListener(StoreActionBar bar) {
		return bar.commandListener;
	}

	public StoreActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StoreActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = findViewById(R.id.title_view);
		findViewById(R.id.home).setOnClickListener(clickListener);
	    findViewById(R.id.notification).setOnClickListener(clickListener);
		findViewById(R.id.search).setOnClickListener(clickListener);
		findViewById(R.id.filter).setOnClickListener(clickListener);
		// A layout without title_view is allowed; styling is simply skipped.
		if (titleView != null) {
			titleView.setTypeface(AppSettings.getInstance().getTypeface());
		}
	}
	
	
	public void setTitle(String title) {
		// Silently ignored before inflation or when the layout has no title view.
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}
	
}
