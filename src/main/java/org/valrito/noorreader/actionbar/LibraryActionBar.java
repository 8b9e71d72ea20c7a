/*
 * Header bar for the library screen. Once the layout XML has inflated its children, it gives the
 * home, notification, search and filter views one shared click listener built with this bar, and
 * it applies the app-wide typeface to the title. The host stores a CommandListener through
 * setCommandListener, and the static accessor reads it back.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.CommandListener;
import unnamed.LibraryActionBarClickListener;

public class LibraryActionBar extends RelativeLayout {
	
	private CommandListener commandListener;
	/**
	 * A single instance, constructed with this bar, is attached to all four buttons in
	 * onFinishInflate.
	 */
	private OnClickListener clickListener = new LibraryActionBarClickListener(this);
	private TextView titleView;

	/**
	 * Static accessor for the private listener; it returns null until setCommandListener has been
	 * called.
	 */
	public static CommandListener getCommandListener(LibraryActionBar bar) {
		return bar.commandListener;
	}

	public LibraryActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LibraryActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children declared in the layout XML exist only from onFinishInflate on, so the lookups
		// and the wiring happen here and not in the constructors.
		titleView = findViewById(R.id.title_view);
		findViewById(R.id.home).setOnClickListener(clickListener);
		findViewById(R.id.notification).setOnClickListener(clickListener);
		findViewById(R.id.search).setOnClickListener(clickListener);
		findViewById(R.id.filter).setOnClickListener(clickListener);
		titleView.setTypeface(AppSettings.getInstance().getTypeface());
	}
	
	public void setTitle(String title) {
		// If this is called before inflation finishes, titleView is still null and the title is
		// silently dropped.
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}

}
