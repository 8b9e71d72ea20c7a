/*
 * A LinearLayout for one quick-action menu entry that can be checked. The constructor reads the
 * ids of its icon and title children from layout attributes, and onFinishInflate resolves them.
 * setItem then copies a MenuItem's title, icon and id onto the view. The checked flag is merged
 * into the drawable state, so a state-aware background can show it.
 */
package org.valrito.noorreader.view;

import org.valrito.noorreader.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.PageViewStyleables;

/**
 * Generic item class of menu items in quick actions
 * 
 */
public class QuickActionItemView extends LinearLayout implements Checkable {

	/*
	 * IDs of the icon and title child views, read from layout attributes.
	 */
	public int imageViewId;
	public int textViewId;

	public TextView titleView;
	public ImageView iconView;

	public boolean checked;

	/**
	 * When the item is checked, this is merged into the drawable state so that a background
	 * selector can match state_checked.
	 */
	public static final int[] CHECKED_STATE = new int[] { android.R.attr.state_checked };

	public QuickActionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				PageViewStyleables.QuickActionItemView);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			// Attributes other than the two id attributes are ignored; an id whose attribute is
			// absent stays 0.
			try {
				int attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.QuickActionItemView_quickActionImageViewId:
					imageViewId = a.getResourceId(attr, 0);
					break;
				case R.styleable.QuickActionItemView_quickActionTextViewId:
					textViewId = a.getResourceId(attr, 0);
					break;
				}
			} catch (Throwable e) {
				// Recycling before the rethrow returns the TypedArray even when reading an
				// attribute fails.
				a.recycle();
				throw e;
			}
		}
		a.recycle();
	}

	@Override
	public final int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	@Override
	public final void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background != null) {
			background.setState(getDrawableState());
			invalidate();
		}
	}
	
	@Override
	public final void onFinishInflate() {
		super.onFinishInflate();

		// This runs after inflation, so the children exist; if either id is not found, the view
		// fails with NullPointerException.
		iconView = findViewById(imageViewId);
		titleView = findViewById(textViewId);

		if (iconView == null || titleView == null) {
			throw new NullPointerException(
					"imageViewId or textViewId attributes of "
							+ QuickActionItemView.class
							+ " are not defined!");
		}
	}

	public void setTitle(CharSequence title) {
		// A null title hides the text with GONE, and a non-null title makes it VISIBLE again;
		// visibility is set only when it differs.
		if (titleView != null) {
			if (title != null) {
				titleView.setText(title);

				if (titleView.getVisibility() != View.VISIBLE) {
					titleView.setVisibility(View.VISIBLE);
				}
			} else if (titleView.getVisibility() != View.GONE) {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	public void setIcon(Drawable icon) {
		if (iconView != null) {
			if (icon != null) {
				iconView.setImageDrawable(icon);
			} else {
				// A null icon clears any previous image, so a reused view shows no stale icon.
				iconView.setImageBitmap(null);
			}
		}
	}

	public void setItem(MenuItem item) {
		setTitle(item.getTitle());
		setIcon(item.getIcon());
		// The view id becomes the menu item id, which QuickActionView.onClick passes to its
		// listener.
		setId(item.getItemId());
	}

	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Refreshing makes onCreateDrawableState and drawableStateChanged run again, so the
		// background redraws for the new checked value.
		refreshDrawableState();
	}

	@Override
	public final void toggle() {
		setChecked(!isChecked());
	}
}
