package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import org.valrito.android.widget.DocumentView;
import org.valrito.android.widget.DocumentView.ScrollType;
import org.valrito.appearancee.AnimatedImageView;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;

import unnamed.PageViewStyleables;
import unnamed.TrailAnimator;

/**
 * Animated {@link ViewSwitcher} between {@link AnimatedImageView} and {@link DocumentView}.
 * Handles user's gestures that are captured by {@link DocumentView}.
 * 
 * @see CurlAnimationRunnable
 * @see SwipeListener
 * 
 * <p>
 * Navigates forward on key input {@link KeyEvent#KEYCODE_DPAD_LEFT} and {@link KeyEvent#KEYCODE_PAGE_DOWN},
 * and backward on key input {@link KeyEvent#KEYCODE_DPAD_RIGHT} and {@link KeyEvent#KEYCODE_PAGE_UP}.
 * Side swipes and side taps navigate horizontally depending on the document's direction.
 * </p>
 * 
 * <p>
 * Top/bottom tap for navigating up and down could be disabled by user through setting.
 * </p>
 * 
 */
public class PageSwitcher extends ViewSwitcher {
	public AnimatedImageView animatedView;
	public Handler handler;
	public DocumentView documentView;

	public int backgroundColor;

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	public PageSwitcher(Context context) {
		this(context, null);
	}

	/**
	 * Only attribute index 0, the background color, is read. Any other index is ignored, and the
	 * color defaults to white when absent. The typed array is recycled on both the normal and the
	 * failing path.
	 */
	public PageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				PageViewStyleables.PageSwitcher);
		final int N = a.getIndexCount();
		backgroundColor = Color.WHITE;
		BitmapDrawable background = new BitmapDrawable(getContext()
				.getResources());
		for (int i = 0; i < N; i++) {
			try {
				int attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.PageSwitcher_switcherBackgroundColor:
					backgroundColor = a.getColor(attr, Color.WHITE);
					break;
				}
			} catch (Throwable e) {
				// Recycle before rethrowing so the typed array is released even when reading an
				// attribute fails.
				a.recycle();
				throw e;
			}
		}
		a.recycle();
	}

	/**
	 * 
	 * capturing surface of this view to bitmap
	 * 
	 * @return bitmap of view, or null on {@link OutOfMemoryError}
	 * 
	 */
	private Bitmap getViewSnapshot() {
		Bitmap bm;
		try {

			// A full-size ARGB_8888 bitmap takes 4 bytes per pixel, so a 1080x1920 view needs
			// about 8.3 MB. That size is why OutOfMemoryError is caught below.
			bm = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			// Clear to transparent first so any pixel that draw() leaves untouched stays
			// transparent in the snapshot.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			draw(canvas);

		} catch (OutOfMemoryError e) {
			// Callers receive null and pass it on unchanged, to the animator's pages or to
			// setImageBitmap.
			bm = null;
			/*
			 * do not animate on OutOfMemoryError
			 */
			setBackgroundColor(backgroundColor);
		}
		return bm;
	}

	/**
	 * 
	 * Initialize page curl animation and start posting its frames. A snapshot of document view is displayed
	 * during the animation.
	 * 
	 * 
	 * @param type
	 *            scroll performed on document view
	 */
	public final void animatePage(ScrollType type) {
		// do not start a new animation while the current one is not stopped
		TrailAnimator a = animatedView.getAnimator();
		// Any animator on animatedView is assumed to be a TrailAnimator. A curl that is still
		// running blocks a new one, so repeated input during a curl is dropped.
		if (a != null && !a.stopped)
			return;

		// should not capture snapshot from a switcher in animation, so reset in and out animations
		setInAnimation(null);
		// With no in/out animations, the showNext calls below switch views at once, so the
		// snapshot shows a settled page.
		setOutAnimation(null);

		// snapshot must be taken from document view
		if (getCurrentView() == animatedView)
			showNext();

		// Order matters here. This snapshot is taken before the scroll and the next one after it,
		// so the two bitmaps hold the pages on either side of the move.
		Bitmap oldBitmap = getViewSnapshot();

		// NEXT_PAGE, PAGE_DOWN and END curl forward. Every other type, including PREV_PAGE,
		// PAGE_UP and HOME, curls backward.
		boolean advance = (type == ScrollType.NEXT_PAGE
				|| type == ScrollType.PAGE_DOWN || type == ScrollType.END);
		TrailAnimator animator = new TrailAnimator(advance);
		// Each frame moves the curl by width/8 pixels, for example 100 px on an 800 px wide view.
		// A view narrower than 8 px gives 0 and throws.
		int curlSpeed = documentView.getView().getWidth() / 8;
		if (curlSpeed < 1)
			throw new IllegalArgumentException("curlSpeed must be greated than 0");
		animator.curlSpeed = curlSpeed;
		animator.shadowColor = backgroundColor;
		
		// make a snapshot from document view after scroll, and this new bitmap used as new Curl Page in
		// animator
		documentView.canScroll(type);
		Bitmap newBitmap = getViewSnapshot();
		// passing bitmaps to animator
		animator.oldPage = advance ? newBitmap : oldBitmap;
		animator.newPage = !advance ? newBitmap : oldBitmap;

		// binding animator to animatedView
		animatedView.setAnimator(animator);

		// curl animator will be drawn on animatedView
		showNext();
		// running curl animation frames
		handler.post(new CurlAnimationRunnable(animator));
		// update animatorView (makes a onDraw invocation)
		animatedView.invalidate();
	}

	/**
	 * Responsible for running curl animation frame by frame
	 * 
	 */
	public final class CurlAnimationRunnable implements Runnable {
		public TrailAnimator animator;

		public CurlAnimationRunnable(TrailAnimator animator) {
			this.animator = animator;
		}

		@Override
		public final void run() {
			// Once stopped, the runnable shows the document view again, detaches the animator and
			// does not repost itself, which ends the frame loop.
			if (animator.stopped) {
				if (PageSwitcher.this.getCurrentView() == animatedView)
					showNext();
				animatedView.setAnimator(null);
			} else {
				// move the curl one step and stop it at the page edges
				synchronized (animator) {
					animator.running = true;
					// Until pageBounds is set, no step is taken, but the loop keeps reposting and
					// waits for it.
					if (!animator.stopped && animator.pageBounds != null) {
						int width = animator.getWidth();
						float speed = animator.curlSpeed;
						// A negative step moves the touch point left when curling backward.
						float step = !animator.advance ? speed * -1.0f : speed;
						TrailAnimator.Vector2D touch = animator.touchPoint;
						touch.x += step;
						animator.constrainPoint(touch);
						animator.touchPoint = touch;
						animator.updateCurl();
						float foldX = animator.foldPoint.x;
						// The curl stops once the fold is within 1 px of either edge. For a width
						// of 800 that means foldX < 1 or foldX > 799. The points are then reset.
						if (foldX < 1.0f || foldX > width - 1) {
							animator.stopped = true;
							animator.resetPoints();
							animator.updateCurl();
						}
					}
				}
				animatedView.invalidate();
				// Frames are reposted every 33 ms, about 30 per second, until a later run sees
				// stopped.
				handler.postDelayed(this, 33);
			}
		}
	}

	/**
	 * Binds document and animated views and registers the gesture listener.
	 * 
	 * @param documentView
	 *            instance of {@link DocumentView} that handles documentation drawing
	 * @param animatedView
	 *            instance of {@link AnimatedImageView} that handles animation drawing
	 * 
	 */
	public final void setViews(DocumentView documentView,
			AnimatedImageView animatedView) {
		this.documentView = documentView;
		this.animatedView = animatedView;
		// A Handler created this way is bound to the calling thread's looper, so curl frames run
		// on that thread.
		this.handler = new Handler();

		HandlerThread thread = new HandlerThread("background");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		thread.quit();

		DisplayMetrics m = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(m);
		SwipeListener gestureListener = new SwipeListener();
		this.documentView.setGestureListener(gestureListener);
	}

	/**
	 * Inner class {@link SwipeListener} listens to user's tap and swipe events.
	 * 
	 */
	public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

		public DisplayMetrics m;

		public SwipeListener() {
			m = new DisplayMetrics();
			((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(m);
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx,
				float vy) {
			boolean consumed = false;
			float disx = Math.abs(e2.getX() - e1.getX());
			float disy = Math.abs(e2.getY() - e1.getY());
			// A fling counts only with more than 100 px of horizontal travel, less than 100 px of
			// vertical travel, and a horizontal velocity larger than the vertical one. These are
			// raw pixels, not scaled by density.
			if (disx > 100.0f && disy < 100.0f && Math.abs(vx) > Math.abs(vy)) {
				// A rightward fling (vx > 0) calls navigatePrevious. That method may still move
				// forward, depending on isReady.
				if (vx > 0)
					consumed |= navigatePrevious();
				else
					consumed |= navigateNext();
			}
			return consumed;
		}

		/**
		 * Handles tap event to navigate back, forward, up and down.
		 */
		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			boolean consumed = false;
			cancelAnimation();
			View v = documentView.getView();
			// The outer sixth of the width on each side and the outer seventh of the height at top
			// and bottom are tap zones. On a 720x1280 view these are x < 120 or x > 600, and y <
			// 182 or y > 1098. Side zones are tested first, so corners act as horizontal taps.
			int thresholdX = v.getWidth() / 6;
			int thresholdY = v.getHeight() / 7;

			if (e.getX() < thresholdX) {
				consumed |= navigatePrevious();
			} else if (e.getX() > v.getWidth() - thresholdX) {
				consumed |= navigateNext();
			} else if (e.getY() < thresholdY) {
				/* skip under preference */
				if (Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_TAP_V.getKey(), true)
						&& documentView != null) {
					// When the vertical-tap preference is on (it defaults to true), the tap is
					// consumed whether or not the scroll succeeded.
					if (documentView.scroll(ScrollType.PAGE_UP))
						goBack(Orientation.VERTICAL);
					else
						documentView.canScroll(ScrollType.PAGE_UP);
					consumed = true;
				}
			} else if (e.getY() > v.getHeight() - thresholdY) {
				/* skip under preference */
				if (Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_TAP_V.getKey(), true)
						&& documentView != null) {
					if (documentView.scroll(ScrollType.PAGE_DOWN))
						goForward(Orientation.VERTICAL);
					else
						documentView.canScroll(ScrollType.PAGE_DOWN);
					consumed = true;
				}
			}
			return consumed;
		}
	}

	/**
	 * Handles back tap to navigate previous or forward navigation.
	 * 
	 * @see #goBack(Orientation)
	 * @see #goForward(Orientation)
	 * 
	 * @return true if event is consumed, false otherwise.
	 */
	public final boolean navigatePrevious() {
		/* skip under preference */
		if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_SWIPE_H.getKey(), true))
			return false;

		// isReady reverses the meaning of "previous": when it is true, this scrolls NEXT_PAGE and
		// goes forward. The result is false when the NAV_SWIPE_H preference (default true) is off
		// or documentView is null. That preference gates side taps as well as flings.
		if (documentView != null
				&& (documentView.isReady() ? documentView.scroll(ScrollType.NEXT_PAGE)
						: documentView.scroll(ScrollType.PREV_PAGE))) {
			if (documentView.isReady())
				goForward(Orientation.HORIZONTAL);
			else
				goBack(Orientation.HORIZONTAL);
			return true;
		} else
			return false;
	}

	/**
	 * Handles front tap to navigate next or back navigation.
	 * 
	 * @see #goForward(Orientation)
	 * @see #goBack(Orientation)
	 * 
	 * @return true if event is consumed, false otherwise.
	 */
	public final boolean navigateNext() {
		/* skip under preference */
		if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.NAV_SWIPE_H.getKey(), true))
			return false;

		// This mirrors navigatePrevious: when isReady is true, "next" scrolls PREV_PAGE and goes
		// back.
		if (documentView != null
				&& (documentView.isReady() ? documentView.scroll(ScrollType.PREV_PAGE)
						: documentView.scroll(ScrollType.NEXT_PAGE))) {
			if (documentView.isReady())
				goBack(Orientation.HORIZONTAL);
			else
				goForward(Orientation.HORIZONTAL);
			return true;
		} else
			return false;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is handled here; key-up events always reach super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			// MENU is consumed and does nothing.
			case KeyEvent.KEYCODE_MENU:
				return true;
			case KeyEvent.KEYCODE_PAGE_UP:
				goBack(Orientation.HORIZONTAL);
				return true;
			case KeyEvent.KEYCODE_PAGE_DOWN:
				goForward(Orientation.HORIZONTAL);
				return true;
			// DPAD_LEFT goes forward and DPAD_RIGHT goes back. For curl this does not depend on
			// isReady; only the slide direction does.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				goForward(Orientation.HORIZONTAL);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				goBack(Orientation.HORIZONTAL);
				return true;
			// E jumps to END and H to HOME. The slide variant always enters from the right,
			// whatever isReady says. With curl, HOME curls backward because only END advances.
			case KeyEvent.KEYCODE_E:
				cancelAnimation();
				Configuration.AnimationStyle horizontalStyleUp = Configuration
						.getInstance().getHorizontalAnimationStyle();
				if (horizontalStyleUp == Configuration.AnimationStyle.CURL) {
					animatePage(ScrollType.END);
				} else if (horizontalStyleUp == Configuration.AnimationStyle.SLIDE) {
					Animation slide_in_left = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_in_right);
					Animation slide_out_right = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_out_left);
					setSlideAnimations(slide_in_left, slide_out_right);
					documentView.canScroll(ScrollType.END);
					PageSwitcher.this.showNext();
				} else {
					documentView.canScroll(ScrollType.END);
				}
				return true;
			case KeyEvent.KEYCODE_H:
				cancelAnimation();
				Configuration.AnimationStyle horizontalStyleHome = Configuration
						.getInstance().getHorizontalAnimationStyle();
				if (horizontalStyleHome == Configuration.AnimationStyle.CURL) {
					animatePage(ScrollType.HOME);
				} else if (horizontalStyleHome == Configuration.AnimationStyle.SLIDE) {
					Animation slide_in_left = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_in_right);
					Animation slide_out_right = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_out_left);
					setSlideAnimations(slide_in_left, slide_out_right);
					documentView.canScroll(ScrollType.HOME);
					PageSwitcher.this.showNext();
				} else {
					documentView.canScroll(ScrollType.HOME);
				}

				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Performs forward navigation in specified orientation
	 * 
	 * @param orientation
	 *            forward navigation
	 */
	public final void goForward(Orientation orientation) {
		// Cancel first so that animatePage is not blocked by a running curl and the document view
		// is current before any snapshot.
		cancelAnimation();
		if (orientation == Orientation.HORIZONTAL) {
			Configuration.AnimationStyle horizontalStyle = Configuration
					.getInstance().getHorizontalAnimationStyle();
			if (horizontalStyle == Configuration.AnimationStyle.CURL) {
				animatePage(ScrollType.NEXT_PAGE);
			} else if (horizontalStyle == Configuration.AnimationStyle.SLIDE) {
				// When isReady is true, the slide direction is mirrored.
				if (documentView.isReady()) {
					Animation slide_in_left = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_in_left);
					Animation slide_out_right = AnimationUtils.loadAnimation(
							this.getContext(),
							R.anim.slide_out_right);
					setSlideAnimations(slide_in_left, slide_out_right);
				} else {
					Animation slide_in_left = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_in_right);
					Animation slide_out_right = AnimationUtils.loadAnimation(
							this.getContext(),
							R.anim.slide_out_left);
					setSlideAnimations(slide_in_left, slide_out_right);
				}
				// The order is: setSlideAnimations snapshots the current page, the document
				// scrolls, and showNext brings the document view back with the in animation.
				documentView.canScroll(ScrollType.NEXT_PAGE);
				PageSwitcher.this.showNext();
			} else {
				documentView.canScroll(ScrollType.NEXT_PAGE);
			}
		} else { // vertical
			Configuration.AnimationStyle verticalStyle = Configuration
					.getInstance().getVerticalAnimationStyle();
			if (verticalStyle == Configuration.AnimationStyle.SLIDE) {
				// The incoming view rises from one parent height below (Y 1.0 to 0.0) while the
				// outgoing view leaves upward (0.0 to -1.0), over 300 ms with acceleration.
				Animation slideUp = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				slideUp.setDuration(300);
				slideUp.setInterpolator(new AccelerateInterpolator());

				Animation slideDown = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, -1.0f);
				slideDown.setDuration(300);
				slideDown.setInterpolator(new AccelerateInterpolator());

				setSlideAnimations(slideUp, slideDown);
				documentView.canScroll(ScrollType.PAGE_DOWN);
				PageSwitcher.this.showNext();
			} else { // without animation
				documentView.canScroll(ScrollType.PAGE_DOWN);
			}
		}
	}

	/**
	 * Performs back navigation in specified orientation
	 * 
	 * @param orientation
	 *            backward navigation
	 */
	public final void goBack(Orientation orientation) {
		cancelAnimation();
		if (orientation == Orientation.HORIZONTAL) {
			Configuration.AnimationStyle horizontalStyle = Configuration
					.getInstance().getHorizontalAnimationStyle();
			if (horizontalStyle == Configuration.AnimationStyle.CURL) {
				animatePage(ScrollType.PREV_PAGE);
			} else if (horizontalStyle == Configuration.AnimationStyle.SLIDE) {
				if (documentView.isReady()) {
					Animation slide_in_left = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_in_right);
					Animation slide_out_right = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_out_left);
					setSlideAnimations(slide_in_left, slide_out_right);
				} else {
					Animation slide_in_left = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_in_left);
					Animation slide_out_right = AnimationUtils.loadAnimation(
							this.getContext(), R.anim.slide_out_right);
					setSlideAnimations(slide_in_left, slide_out_right);
				}
				documentView.canScroll(ScrollType.PREV_PAGE);
				PageSwitcher.this.showNext();
			} else {
				documentView.canScroll(ScrollType.PREV_PAGE);
			}
		} else { // vertical
			Configuration.AnimationStyle verticalStyle = Configuration
					.getInstance().getVerticalAnimationStyle();
			if (verticalStyle == Configuration.AnimationStyle.SLIDE) {
				// This is the reverse of goForward: the incoming view drops in from above (-1.0 to
				// 0.0) and the outgoing view leaves downward (0.0 to 1.0).
				Animation slideUp = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				slideUp.setDuration(300);
				slideUp.setInterpolator(new AccelerateInterpolator());

				Animation slideDown = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
				slideDown.setDuration(300);
				slideDown.setInterpolator(new AccelerateInterpolator());

				setSlideAnimations(slideUp, slideDown);
				documentView.canScroll(ScrollType.PAGE_UP);
				PageSwitcher.this.showNext();
			} else { // without animation
				documentView.canScroll(ScrollType.PAGE_UP);
			}
		}
	}

	/**
	 * This expects the document view to be current; callers run cancelAnimation first. The
	 * snapshot may be null after OutOfMemoryError, which leaves the image empty.
	 */
	public final void setSlideAnimations(Animation in, Animation out) {
		Bitmap oldBitmap = getViewSnapshot();
		animatedView.setImageBitmap(oldBitmap);
		// Lay out both views at full size so the snapshot view has its final bounds before it is
		// shown.
		layout(0, 0, getWidth(), getHeight());
		animatedView.layout(0, 0, getWidth(), getHeight());
		showNext();
		// These animations apply to the caller's next showNext, which returns to the document
		// view.
		setInAnimation(in);
		setOutAnimation(out);
	}

	/**
	 * Interrupt invoked animation if possible.
	 */
	public final void cancelAnimation() {
		// Setting stopped makes any pending CurlAnimationRunnable end its loop on its next run.
		if (animatedView.getAnimator() != null) {
			handler.removeCallbacksAndMessages(null);
			animatedView.getAnimator().stopped = true;
			animatedView.setAnimator(null);
		}

		// Afterwards the document view is always the current view.
		if (getCurrentView() == animatedView)
			showNext();
	}

}
