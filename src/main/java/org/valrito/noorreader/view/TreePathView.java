/*
 * Draws a horizontally scrolling breadcrumb bar: each title/index pair given to setPath becomes a
 * button, and clicks are reported to a NavigationListener. Styling, height, typeface and direction
 * are stored by setters and only read when setPath next builds buttons. setPath clears the old
 * path, reverses the list for RTL, adds a "..." cap button at the start edge, fades the new
 * buttons in, and then scrolls to the far end. onLayout then caps each button's width, sizes and
 * aligns the scroll view, and shifts it past the cap button.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.view.TreeListView.Direction;

import unnamed.Animator;
import unnamed.AnimatorSet;
import unnamed.ObjectAnimator;
import unnamed.NavigationListener;

class TreePathView extends RelativeLayout {

	private HorizontalScrollView scrollView;
	private Button moreButton;
	private LinearLayout pathContainer;
	private Direction direction;
	private NavigationListener callback;
	/**
	 * Holds the pairs in display order, which is already reversed for RTL.
	 */
	private List<Pair<String, Integer>> items;
	private int itemBackgroundRes;
	private int leftCapRes;
	private int rightCapRes;
	private int itemHorizontalPadding;
	private float itemTextSize;
	/**
	 * Either a pixel height or WRAP_CONTENT; setAddressBarHeight turns 0 into WRAP_CONTENT.
	 */
	private int addressBarHeight;
	private Typeface typeface;

	public TreePathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TreePathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		scrollView = new HorizontalScrollView(context);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, addressBarHeight));
		pathContainer = new LinearLayout(context);
		pathContainer.setBackgroundColor(Color.TRANSPARENT);
		pathContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(pathContainer);
		direction = Direction.RTL;
		items = new ArrayList<Pair<String, Integer>>();
		scrollView.setHorizontalScrollBarEnabled(false);
		addView(scrollView);
	}

	/**
	 * The cap uses the right-cap resource in RTL and the left-cap one in LTR. It is pinned to the
	 * parent edge on that same side, so it sits where the path begins, and a click asks the
	 * callback to reload from the root.
	 */
	private void addMoreButton() {
		int moreBtnBackgroundRes = direction == Direction.RTL ? rightCapRes
				: leftCapRes;
		moreButton = createButton(moreBtnBackgroundRes, true, direction,
				itemTextSize, addressBarHeight, typeface, "...");
		moreButton.setId(android.R.id.button1);
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (direction.equals(Direction.LTR))
			params.addRule(ALIGN_PARENT_LEFT);
		else
			params.addRule(ALIGN_PARENT_RIGHT);
		addView(moreButton, params);
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callback.onMoreClicked();
			}
		});
	}

	/**
	 * Runs before every rebuild, so setPath always replaces the path and never appends to it.
	 */
	private void clearPath() {
		items.clear();
		pathContainer.removeAllViews();
		removeView(moreButton);
	}

	/**
	 * Builds a new list, so the caller's path keeps its order; for [A, B, C] it returns [C, B, A].
	 */
	private List<Pair<String, Integer>> reversePath(
			List<Pair<String, Integer>> path) {
		List<Pair<String, Integer>> newPath = new ArrayList<Pair<String, Integer>>(
				path.size());
		for (int i = path.size() - 1; i >= 0; i--)
			newPath.add(path.get(i));
		return newPath;
	}

	/**
	 * sets the callback for the items in the path view.The callback will notify
	 * the listener when user clicks on items.
	 * 
	 * @param callback
	 */
	public void setCallback(NavigationListener callback) {
		this.callback = callback;
	}

	/**
	 * The Exception catch covers a resource that cannot be loaded, for example an unset id of 0,
	 * and uses a plain cyan background in its place.
	 */
	private Button createButton(int drawableRes, boolean adjustLeftPadding,
			Direction direction, float pixelSize, int height,
			Typeface typeface, String text) {
		final Button button = new Button(getContext());

		Drawable drawable;
		try {
			drawable = getResources().getDrawable(drawableRes);
		} catch (Exception e) {
			drawable = createFallbackDrawable();
		}

		button.setBackgroundDrawable(drawable);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);

		// pulls the button over the background padding of its neighbour
		if (adjustLeftPadding) {
			Rect paddings = new Rect();
			drawable.getPadding(paddings);
			if (direction.equals(Direction.LTR))
				layoutParams.leftMargin = -paddings.right;
			else if (direction.equals(Direction.RTL))
				layoutParams.rightMargin = -paddings.left;
		}

		button.setLayoutParams(layoutParams);

		button.setText(text);
		if (typeface != null)
			button.setTypeface(typeface);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
		button.setTextColor(getResources().getColorStateList(
				R.color.addressbar_text));
		// getWidth() is 0 before the first layout; onLayout later resets the max width to the
		// inner width.
		button.setMaxWidth(getWidth() * 3 / 4);
		button.setSingleLine();
		button.setEllipsize(TextUtils.TruncateAt.END);

		return button;
	}

	/**
	 * sets the path for the current tree structure, shown to the user as his
	 * location
	 * 
	 * @param path
	 *            list of item titles and their indexes
	 */
	public void setPath(List<Pair<String, Integer>> path) {
		clearPath();
		items.addAll(direction.equals(Direction.RTL) ? reversePath(path) : path);
		addMoreButton();

		final List<Animator> animators = new ArrayList<Animator>(items.size());
		// The loop stops before the final entry of items, so for 4 entries only 3 buttons are
		// added.
		for (int i = 0; i < items.size() - 1; i++) {
			final Pair<String, Integer> pair = items.get(i);

			// the item at the edge keeps its margins
			boolean isLastItemAdded = (direction.equals(Direction.LTR) && i == 0)
					|| (direction.equals(Direction.RTL) && i == items.size() - 2);

			if ((direction.equals(Direction.RTL) && i == 0)
					|| (direction.equals(Direction.LTR) && i == items.size() - 2)) {
				;
			}

			Button button = createButton(itemBackgroundRes, !isLastItemAdded,
					direction, itemTextSize, addressBarHeight, typeface,
					pair.first);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (callback != null)
						callback.onPathItemClicked(pair.second.intValue());
				}
			});

			// The dim to 0.8 starts at once. The restore to 1 is held back by 30 ms and collected,
			// so that all buttons brighten together in the AnimatorSet.
			ObjectAnimator outAnimator = ObjectAnimator.ofFloat(button, "alpha",
					1f, 0.8f);
			outAnimator.setStartDelay(0);
			outAnimator.start();
			ObjectAnimator inAnimator = ObjectAnimator.ofFloat(button, "alpha",
					0.8f, 1f);
			inAnimator.setStartDelay(30);
			if (direction.equals(Direction.RTL))
				animators.add(0, inAnimator);
			else
				animators.add(inAnimator);

			pathContainer.addView(button);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();
		// Two posts in a row: the first lets the new buttons be laid out, and the second scrolls
		// only after that layout, to the left end in RTL or the right end in LTR.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
				post(new Runnable() {
					@Override
					public void run() {
						scrollView
								.fullScroll(direction.equals(Direction.RTL) ? HorizontalScrollView.FOCUS_LEFT
										: HorizontalScrollView.FOCUS_RIGHT);
					}
				});
			}
		});

	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * sets the direction of the {@link TreeListView}. tree view direction
	 * should be set to the direction of the UI, so that tree view can display
	 * content properly.
	 * 
	 * @param direction
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/**
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Caps each button at the inner width (width minus horizontal padding), so one long title
		// cannot be wider than the bar.
		for (int i = 0; i < pathContainer.getChildCount(); i++) {
			((Button) pathContainer.getChildAt(i)).setMaxWidth(getWidth()
					- (getPaddingLeft() + getPaddingRight()));
		}
		RelativeLayout.LayoutParams x = (RelativeLayout.LayoutParams) scrollView
				.getLayoutParams();
		// A path narrower than the inner width shrinks the scroll view to wrap its content and
		// aligns it to the direction's edge. One at least as wide as the whole view makes it fill
		// the parent. Widths between the two keep the previous settings.
		if (pathContainer.getWidth() < getWidth()
				- (getPaddingLeft() + getPaddingRight())) {
			x.width = LayoutParams.WRAP_CONTENT;
			x.height = LayoutParams.WRAP_CONTENT;
			x.alignWithParent = true;
			x.addRule(direction.equals(Direction.RTL) ? ALIGN_PARENT_RIGHT
					: ALIGN_PARENT_LEFT);
		} else if (pathContainer.getWidth() >= getWidth()) {
			x.width = LayoutParams.FILL_PARENT;
			x.height = LayoutParams.WRAP_CONTENT;
		}

		// Moves the scroll view past the cap button, less the cap background's inner padding, so
		// the first path button overlaps the cap the same way neighbouring buttons overlap.
		if (moreButton != null) {
			Rect padding = new Rect();
			moreButton.getBackground().getPadding(padding);
			if (direction.equals(Direction.LTR))
				x.leftMargin = moreButton.getMeasuredWidth() - padding.right;
			else
				x.rightMargin = moreButton.getMeasuredWidth() - padding.left;
		}
		scrollView.setLayoutParams(x);
		// The layout params change during a layout pass, so a new layout of the scroll view is
		// posted to take effect afterwards.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.requestLayout();
			}
		});
	}

	private Drawable createFallbackDrawable() {
		return new ColorDrawable(Color.CYAN);
	}

	public void setItemBackgroundRes(int backgroundRes) {
		itemBackgroundRes = backgroundRes;
	}

	public void setLeftCapRes(int leftCapRes) {
		this.leftCapRes = leftCapRes;
	}

	public void setRightCapRes(int rightCapRes) {
		this.rightCapRes = rightCapRes;
	}

	public void setItemHorizontalPadding(int itemHorizontalPadding) {
		this.itemHorizontalPadding = itemHorizontalPadding;
	}

	public void setItemTextSize(float itemTextSize) {
		this.itemTextSize = itemTextSize;
	}

	public void setAddressBarHeight(int addressBarHeight) {
		if (addressBarHeight == 0)
			this.addressBarHeight = LayoutParams.WRAP_CONTENT;
		else
			this.addressBarHeight = addressBarHeight;

		// Assumes the parent is a LinearLayout and always fills its width.
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, this.addressBarHeight));
	}

}
