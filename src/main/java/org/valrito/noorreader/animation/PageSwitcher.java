/*
 * Turns taps, flings, edge scrolls and key presses into page moves on a FlowTextView, and wraps
 * each move in a curl, a slide or no animation, as chosen by Configuration. The switcher has two
 * children, one of them the AnimatedImageView. A transition captures the current page as a bitmap,
 * navigates the text view, and switches children so that either the ViewSwitcher in/out animations
 * or a CurlAnimator play between the old and new page. Curl frames are driven by FrameRunnable,
 * which reposts itself on mainHandler until the animator reports it is finished. setup() must run
 * before any navigation, because animatedView, pageController and mainHandler are only assigned
 * there.
 */
package org.valrito.noorreader.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.AttrIds;
import unnamed.CurlAnimator;
import unnamed.FlowTextView;
import unnamed.PageAnimator;
import unnamed.PageNavigationListener;
import unnamed.SlideAnimations;

/**
 * A switcher container to support paging feature on FlowTextView.
 * This switcher can contain an AnimatedImageView to support page flipping animation.
 * Main activity should call setup() to attach PageSwitcher
 * to FlowTextView and change page.
 */
public class PageSwitcher extends ViewSwitcher implements PageNavigationListener{

    /**
     * HORIZONTAL moves use the horizontal animation style and PREVPAGE/NEXTPAGE keys; VERTICAL
     * moves use the vertical style and PAGEUP/PAGEDOWN.
     */
    enum Orientation { HORIZONTAL, VERTICAL }

    /**
     * Distance in pixels that a fling must exceed on the X axis and stay under on the Y axis to
     * count as a horizontal swipe.
     */
    private final int flingThreshold = 100;

    private Context context;
    /**
     * Assigned in setup(); tap and swipe handlers guard against null, but the move and animation
     * helpers assume it is set.
     */
    private FlowTextView pageController;
    private AnimatedImageView animatedView;

    /**
     * mainHandler runs the curl frame loop; backgroundHandler is bound to a thread that setup()
     * quits straight away.
     */
    private Handler mainHandler, backgroundHandler;

    /**
     * Used as the curl animator's background and, when a snapshot runs out of memory, as this
     * view's background.
     */
    private int backgroundColor;
    private Drawable background;

    private GestureDetector gestureDetector;

    public PageSwitcher(Context context) {
        this(context, null);
    }

    public PageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(context, attrs);
    }

    /**
     * Reads the custom attributes for this view from the layout; white is kept whenever the color
     * attribute is absent.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.StyleableIds.PageSwitcher);
        int attributesCount = attributes.getIndexCount();

        backgroundColor = Color.WHITE;
        background = new BitmapDrawable(getContext().getResources());

        try {

            for (int i = 0; i < attributesCount; i++) {
                int index = attributes.getIndex(i);
                // Index 0 of the styleable array is the background color; any other index is
                // ignored.
                switch (index) {
                    // background color attribute
                    case 0:
                        backgroundColor = attributes.getColor(index, Color.WHITE);
						break;
                }
            }
        } finally {
            // Recycling in finally returns the TypedArray to the framework even if reading an
            // attribute throws.
            attributes.recycle();
        }
    }

    /**
     * Attaches FlowTextView to PageSwitcher and adds an image view to PageSwitcher
     * to provide animations
     * @param pageController FlowTextView to get pages from
     * @param animatedView ImageView to draw pages into
     */
    public void setup(FlowTextView pageController, AnimatedImageView animatedView) {

        this.pageController = pageController;
        this.animatedView = animatedView;
        // A Handler created without arguments binds to the calling thread's looper. Frames posted
        // to it touch views, so setup() is expected to run on the UI thread.
        this.mainHandler = new Handler();

        HandlerThread backgroundThread = new HandlerThread("background");
        backgroundThread.start();

        this.backgroundHandler = new Handler(backgroundThread.getLooper());
        // Nothing is posted to the background handler, so its thread is quit rather than left running.
        backgroundThread.quit();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // The display density from these metrics scales the row height that onScroll uses.
        disp.getMetrics(metrics);

        PageGestureListener listener = new PageGestureListener(this, metrics);
        gestureDetector = new GestureDetector(context, listener);

        // Every touch on the switcher goes to the gesture detector, and the detector's result
        // decides whether the event is consumed.
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The same listener instance is given to the text view, so gestures that start on the page
        // are classified with the same edge and fling rules.
        this.pageController.setGestureListener(listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so a single key press moves once. The mapped keys return
        // true to consume the event; every other key falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    moveNext(Orientation.HORIZONTAL);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_PAGE_UP:
                    movePrevious(Orientation.HORIZONTAL);
                    return true;
                case KeyEvent.KEYCODE_E:
                    moveToLast(Orientation.HORIZONTAL);
                    return true;
                case KeyEvent.KEYCODE_H:
                    moveToFirst(Orientation.HORIZONTAL);
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    onMenuPressed();
                    return true;

            }
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Handles a horizontal swipe toward the left.
     *
     * @return true if horizontal paging is enabled
     */
    @Override
    public boolean onSwipeLeft() {
        // Returns true whenever horizontal paging is enabled, even if no page move happened, so
        // the gesture still counts as handled.
        if (Configuration.getInstance().isHorizontalPagingEnabled()) {
            if (pageController != null) {
                if (pageController.changesPage(FlowTextView.NavigationKey.PREVPAGE)) {

                    // The reading direction decides which way the move goes. For example, a
                    // right-to-left text view turns this swipe into movePrevious, and a
                    // left-to-right one turns it into moveNext.
                    if (pageController.isRightToLeft()) {
                        movePrevious(Orientation.HORIZONTAL);
                    } else {
                        moveNext(Orientation.HORIZONTAL);
                    }

                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSwipeRight() {
        // Unlike the other handlers, this one returns true only when paging is enabled, a
        // controller exists and changesPage reports a move. Otherwise the fling is reported as
        // unhandled.
        if (Configuration.getInstance().isHorizontalPagingEnabled() && pageController != null
                && pageController.changesPage(FlowTextView.NavigationKey.NEXTPAGE)) {
            if (pageController.isRightToLeft()) {
                moveNext(Orientation.HORIZONTAL);
            } else {
                movePrevious(Orientation.HORIZONTAL);
            }
            return true;
        }
        
        return false;
    }

    @Override
    public boolean onTapLeft(){
        if (Configuration.getInstance().isHorizontalPagingEnabled()) {
            if (pageController != null) {
                // Queries NEXTPAGE but moves previous for left-to-right text, mirroring
                // onTapRight.
                if (pageController.changesPage(FlowTextView.NavigationKey.NEXTPAGE)) {

                    if (pageController.isRightToLeft()) {
                        moveNext(Orientation.HORIZONTAL);
                    } else {
                        movePrevious(Orientation.HORIZONTAL);
                    }

                }
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onTapRight() {
        if (Configuration.getInstance().isHorizontalPagingEnabled()) {
            if (pageController != null) {
                if (pageController.changesPage(FlowTextView.NavigationKey.PREVPAGE)) {
                    if (pageController.isRightToLeft()) {
                        movePrevious(Orientation.HORIZONTAL);
                    } else {
                        moveNext(Orientation.HORIZONTAL);
                    }
                }

            }
            return true;
        }
        
        return false;
    }

    @Override
    public boolean onTapTop() {
        if (Configuration.getInstance().isVerticalPagingEnabled()) {
            if (pageController != null) {
                // When changesPage reports a move, the page is changed with the vertical
                // transition. Otherwise PAGEUP goes straight to the text view with no animation.
                if (pageController.changesPage(FlowTextView.NavigationKey.PAGEUP)) {
                    movePrevious(Orientation.VERTICAL);
                } else {
                    pageController.navigate(FlowTextView.NavigationKey.PAGEUP);
                }
            }
            return true;
        }
        
        return false;
    }

    @Override
    public boolean onTapBottom() {
        if (Configuration.getInstance().isVerticalPagingEnabled()) {
            if (pageController != null) {
                // Mirrors onTapTop: an animated move when changesPage agrees, otherwise PAGEDOWN
                // is sent directly to the text view.
                if (pageController.changesPage(FlowTextView.NavigationKey.PAGEDOWN)) {
                    moveNext(Orientation.VERTICAL);
                }else{
                    pageController.navigate(FlowTextView.NavigationKey.PAGEDOWN);
                }

            }
            return true;
        }
        
        return false;
    }

    /**
     * Edge scrolls are not handled here, so onScroll returns false for gestures that start near
     * either side.
     */
    @Override
	public boolean onLeftEdgeScroll(int state) {
        return false;
    }

    @Override
	public boolean onRightEdgeScroll(int state) {
        return false;
    }

    public boolean onMenuPressed() {
        return false;
    }

    /**
     * Requires setup() to have assigned animatedView. A non-null animator that is not finished
     * means a curl is still playing.
     */
    private boolean hasRunningAnimation() {
        PageAnimator animator = animatedView.getAnimator();
        return animator != null && !animator.isFinished();
    }

    private void animatePage(final FlowTextView.NavigationKey key) {
        // While a curl is still playing, a new curl request is dropped rather than queued.
        if (!hasRunningAnimation()) {
            // Clearing the in/out animations makes the child switches below instant instead of
            // sliding.
            setInAnimation(null);
            setOutAnimation(null);

            // Makes sure the live page, not the image view, is showing, so the snapshot captures
            // real content.
            if (getCurrentView() == animatedView) {
                showNext();
            }

            Bitmap originPage = getViewSnapshot();
            // NEXTPAGE, PAGEDOWN and END count as forward moves; for example, NEXTPAGE gives true,
            // while PREVPAGE and HOME give false.
            final boolean readingOrder = key == FlowTextView.NavigationKey.NEXTPAGE || key == FlowTextView.NavigationKey.PAGEDOWN || key == FlowTextView.NavigationKey.END;
            CurlAnimator animator = new CurlAnimator(readingOrder);
            // The fold is an eighth of the text view's width; for example, a width of 720 px gives
            // a fold of 90 px.
            animator.setFoldWidth(pageController.getView().getWidth() / 8);
            animator.setBackgroundColor(backgroundColor);
            // Navigating between the two snapshots is what gives the first bitmap the old page and
            // the second the new page.
            pageController.navigate(key);

            Bitmap targetPage = getViewSnapshot();

            // On a forward move the old page is in front and the new one behind; on a backward
            // move the roles swap.
            animator.setBackPage(readingOrder ? targetPage : originPage);
            animator.setFrontPage(readingOrder ? originPage : targetPage);

            animatedView.setAnimator(animator);
            // Switches to the image view, which now paints the curl over the live page.
            showNext();

            // Starts the frame loop; FrameRunnable reposts itself until the animator finishes.
            mainHandler.post(new FrameRunnable(animator));
            animatedView.invalidate();
        }
    }

    private void cancelAnimation() {
        if (animatedView.getAnimator() != null) {
            // Passing null removes every pending callback and message on mainHandler, which stops
            // the curl frame loop before the animator is discarded.
            mainHandler.removeCallbacksAndMessages(null);
            animatedView.getAnimator().cancel();
            animatedView.setAnimator(null);
        }

        // Leaves the live page showing, so the next transition starts from real content.
        if (getCurrentView() == animatedView) {
            showNext();
        }
    }

    /**
     * Renders the whole switcher into a new ARGB_8888 bitmap of its current size. Returns null
     * when the allocation runs out of memory.
     */
    private Bitmap getViewSnapshot() {
        Bitmap snapshot;
        try {
            snapshot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            // Clears the bitmap to transparent before drawing, so areas the view leaves unpainted
            // stay transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            draw(canvas);
        } catch (OutOfMemoryError e) {
            // A failed snapshot leaves null for the caller to use, and the switcher falls back to
            // a solid background color.
            snapshot = null;
            setBackgroundColor(backgroundColor);
        }

        return snapshot;
    }

    /**
     * Shows a snapshot of the current page in the image view, so the caller can navigate
     * underneath and call showNext to animate from the snapshot to the live view.
     */
    private void startTransition(Animation inAnimation, Animation outAnimation) {
        Bitmap snapshot = getViewSnapshot();
        animatedView.setImageBitmap(snapshot);

        // Both views are laid out at the full size before switching, so the image view covers
        // exactly the area the snapshot was taken from.
        layout(0, 0, getWidth(), getHeight());
        animatedView.layout(0, 0, getWidth(), getHeight());

        // Puts the snapshot on screen before the animations are set.
        showNext();

        // The animations are set after the switch above, so they apply to the caller's following
        // showNext.
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }


    /**
     * Each move first cancels any curl in progress and restores the live view, then picks the
     * curl, slide or plain path from Configuration.
     */
    private void moveNext(Orientation orientation) {
        cancelAnimation();
        if(orientation == Orientation.HORIZONTAL) {
            Configuration.AnimationStyle style = Configuration.getInstance().getHorizontalAnimationStyle();

            if (style == Configuration.AnimationStyle.CURL) {
                animatePage(FlowTextView.NavigationKey.NEXTPAGE);
            } else if (style == Configuration.AnimationStyle.SLIDE) {

                // Right-to-left text slides the new page in from the left, so "next" follows the
                // reading direction.
                if (pageController.isRightToLeft()) {
                    startTransition(
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left),
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
                } else {
                    startTransition(
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right),
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
                }
                pageController.navigate(FlowTextView.NavigationKey.NEXTPAGE);
                showNext();
            } else {
                // With any other style, the page changes with no transition.
                pageController.navigate(FlowTextView.NavigationKey.NEXTPAGE);
            }
        }else{
            // A vertical move never curls; it either slides bottom-to-top or navigates plainly.
            if (Configuration.getInstance().getVerticalAnimationStyle() == Configuration.AnimationStyle.SLIDE) {

                startTransition(
                        SlideAnimations.inFromBottom(),
                        SlideAnimations.outToTop());

                pageController.navigate(FlowTextView.NavigationKey.PAGEDOWN);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.PAGEDOWN);
            }
        }
    }

    private void movePrevious(Orientation orientation) {
        cancelAnimation();
        if(orientation == Orientation.HORIZONTAL) {
            Configuration.AnimationStyle style = Configuration.getInstance().getHorizontalAnimationStyle();

            if (style == Configuration.AnimationStyle.CURL) {
                animatePage(FlowTextView.NavigationKey.PREVPAGE);
            } else if (style == Configuration.AnimationStyle.SLIDE) {
                // The slide directions are the reverse of moveNext's for the same reading
                // direction.
                if (pageController.isRightToLeft()) {
                    startTransition(
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right),
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
                } else {
                    startTransition(
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left),
                            AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
                }

                pageController.navigate(FlowTextView.NavigationKey.PREVPAGE);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.PREVPAGE);
            }
        } else {
            if (Configuration.getInstance().getVerticalAnimationStyle() == Configuration.AnimationStyle.SLIDE) {

                startTransition(
                        SlideAnimations.inFromTop(),
                        SlideAnimations.outToBottom());

                pageController.navigate(FlowTextView.NavigationKey.PAGEUP);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.PAGEUP);
            }
        }
    }

    /**
     * Jumps to the end of the content, using the same cancel-then-animate pattern as moveNext.
     */
    private void moveToLast(Orientation orientation) {
        cancelAnimation();
        if(orientation == Orientation.HORIZONTAL) {
            Configuration.AnimationStyle style = Configuration.getInstance().getHorizontalAnimationStyle();

            if (style == Configuration.AnimationStyle.CURL) {
                animatePage(FlowTextView.NavigationKey.END);
            } else if (style == Configuration.AnimationStyle.SLIDE) {
                // Unlike moveNext, this horizontal slide always enters from the right, whatever
                // the reading direction.
                startTransition(
                        AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right),
                        AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
                pageController.navigate(FlowTextView.NavigationKey.END);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.END);
            }
        } else {
            if (Configuration.getInstance().getVerticalAnimationStyle() == Configuration.AnimationStyle.SLIDE) {

                startTransition(
                        SlideAnimations.inFromBottom(),
                        SlideAnimations.outToTop());

                pageController.navigate(FlowTextView.NavigationKey.END);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.END);
            }
        }
    }

    /**
     * Jumps to the start. Horizontal and vertical slides reuse the forward directions, while a
     * curl treats HOME as a backward move.
     */
    private void moveToFirst(Orientation orientation) {
        cancelAnimation();
        if(orientation == Orientation.HORIZONTAL) {
            Configuration.AnimationStyle style = Configuration.getInstance().getHorizontalAnimationStyle();

            if (style == Configuration.AnimationStyle.CURL) {
                animatePage(FlowTextView.NavigationKey.HOME);
            } else if (style == Configuration.AnimationStyle.SLIDE) {
                startTransition(
                        AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right),
                        AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
                pageController.navigate(FlowTextView.NavigationKey.HOME);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.HOME);
            }
        } else {
            if (Configuration.getInstance().getVerticalAnimationStyle() == Configuration.AnimationStyle.SLIDE) {

                startTransition(
                        SlideAnimations.inFromBottom(),
                        SlideAnimations.outToTop());

                pageController.navigate(FlowTextView.NavigationKey.HOME);
                showNext();
            } else {
                pageController.navigate(FlowTextView.NavigationKey.HOME);
            }
        }
    }

    /**
     * Classifies raw gestures by where they start on the text view and forwards them to the
     * PageNavigationListener callbacks.
     */
    class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

        private PageNavigationListener listener;
        private DisplayMetrics metrics;

        public PageGestureListener(PageNavigationListener listener, DisplayMetrics metrics) {
            this.listener = listener;
            this.metrics = metrics;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Side edges are a sixth of the width and the top and bottom bands a seventh of the
            // height. For example, 720x1280 gives 120 px and 182 px, so a tap at x < 120 counts as
            // left and x > 600 as right.
            int edgeWidth = pageController.getView().getWidth() / 6;
            int edgeHeight = pageController.getView().getHeight() / 7;

            // The side edges are tested before the top and bottom bands, so a tap in a corner
            // counts as left or right. A tap in the center returns false.
            if (e.getX() < edgeWidth) {
                return listener.onTapLeft();
            } else if (e.getX() > pageController.getView().getWidth() - edgeWidth) {
                return listener.onTapRight();
            } else if(e.getY() < edgeHeight){
                return listener.onTapTop();
            } else if(e.getY() > pageController.getView().getHeight() - edgeHeight){
                return listener.onTapBottom();
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            final float ROW_HEIGHT = 50;

            float density = metrics.density;
            // One row is 50 density-independent pixels; at a density of 2.0, the threshold is 100
            // px.
            float threshold = ROW_HEIGHT * density;

            int edgeWidth = pageController.getView().getWidth() / 5;
            // Positive when the finger moves up. For example, an upward drag of 250 px at a 100 px
            // threshold gives row 2, because the cast truncates toward zero.
            int scrollRow = (int)((e1.getY() - e2.getY()) / threshold);

            // Only scrolls that start in the outer fifth of either side are forwarded; others go
            // to the default handling.
            if (e1.getX() < edgeWidth) {
                return listener.onLeftEdgeScroll(scrollRow);
            } else if (e1.getX() > pageController.getView().getWidth() - edgeWidth) {
                return listener.onRightEdgeScroll(scrollRow);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Measures absolute displacement between the down and up events on each axis.
            float deltaX = Math.abs(e2.getX() - e1.getX());
            float deltaY = Math.abs(e2.getY() - e1.getY());

            // Counts as a horizontal swipe only when the finger moves more than 100 px sideways,
            // less than 100 px vertically, and faster along X than Y. A positive X velocity means
            // a rightward swipe.
            if (deltaX > flingThreshold && deltaY < flingThreshold && Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    return listener.onSwipeRight();
                } else {
                    return listener.onSwipeLeft();
                }
            }

            return false;
        }

    }

    /**
     * Advances one curl frame per run and schedules the next one on mainHandler, until the
     * animator reports it is finished.
     */
    class FrameRunnable implements Runnable {

        private CurlAnimator animation;

        public FrameRunnable(CurlAnimator animation) {
            this.animation = animation;
        }

        @Override
        public void run() {
            // When finished, the live page is shown again and the animator is cleared, so
            // hasRunningAnimation turns false.
            if (animation.isFinished()) {
                if (getCurrentView() == animatedView) {
                    showNext();
                }

                animatedView.setAnimator(null);
            } else {
                animation.nextFrame();
                animatedView.invalidate();

                // The delay uses integer milliseconds; for example, a frame rate of 60 gives 1000
                // / 60 = 16 ms between frames.
                int delay = 1000 / animation.getFrameRate();
                mainHandler.postDelayed(this, delay);
            }
        }

    }

}
