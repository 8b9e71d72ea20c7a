/*
 * Bottom bar for the store screen, holding only an order-by image button. Once the layout is
 * inflated, that button gets a StoreBottomBarClickListener constructed with this bar. The host's
 * CommandListener is set through setCommandListener and read back by the static accessor.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.CommandListener;
import unnamed.StoreBottomBarClickListener;

public class StoreBottomBar extends RelativeLayout {
	private CommandListener commandListener;
	private ImageButton orderByButton;

	/**
	 * Returns null until a listener has been set on the bar.
	 */
	public static CommandListener getCommandListener(StoreBottomBar bar) {
		return bar.commandListener;
	}
	
	public StoreBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StoreBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		orderByButton = findViewById(R.id.order_by_btn);
		// The listener is built only after the button lookup. The layout must contain
		// order_by_btn, or the next line throws.
		StoreBottomBarClickListener actionButtonClickListener = new StoreBottomBarClickListener(this);
		orderByButton.setOnClickListener(actionButtonClickListener);
	}

	/**
	 * Applies the app typeface. A NullPointerException, for example from a null textView, is
	 * logged with the class's simple name and not rethrown.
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
}
