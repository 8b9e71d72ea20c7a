/*
 * Header for the notification screen. After inflation, one listener built with this bar is
 * attached to the close and clear views, and the app typeface is applied to the title when the
 * layout has one. setTitle writes to that title. The host's CommandListener is stored by
 * setCommandListener and read back through the static accessor.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.CommandListener;
import unnamed.NotificationActionBarClickListener;

public class NotificationActionBar extends RelativeLayout {
	
	private CommandListener commandListener;
	private OnClickListener clickListener = new NotificationActionBarClickListener(this);
	private TextView titleView;

	/**
	 * Returns null until setCommandListener has been called.
	 */
	public static CommandListener getCommandListener(NotificationActionBar bar) {
		return bar.commandListener;
	}

	public NotificationActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = findViewById(R.id.title_view);
		findViewById(R.id.close).setOnClickListener(clickListener);
		findViewById(R.id.clear).setOnClickListener(clickListener);
		// The title view is optional in the layout; without it, the typeface step is skipped.
		if (titleView != null) {
			titleView.setTypeface(AppSettings.getInstance().getTypeface());
		}
	}
	
	
	/**
	 * Requires inflation to be complete and the layout to contain title_view, because titleView is
	 * used here without a guard.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}
	
}
