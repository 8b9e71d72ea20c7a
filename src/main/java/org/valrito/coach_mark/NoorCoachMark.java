/*
 * Shows a sequence of punch-hole coach marks, each anchored to one existing view or to a pair of
 * sized placeholder views. Three parallel lists, items, listeners and coachMarkItems, are appended
 * together and read by one shared index. A step appears only if its flag in the "coachmark"
 * preferences, keyed by the holder's level, is still false and its anchor passes isDisplayable.
 * Building its coach mark sets the flag, so later calls skip it. showNext walks insertion order
 * and showFrom walks the order set by showOrdered, each chaining to the next step from the popup's
 * ok button.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import org.valrito.noorreader.R;

import unnamed.AppContextHolder;
import unnamed.ShowCoachMarkTask;

public final class NoorCoachMark {
    // each entry: Pair(Pair(firstView, secondView), text)
    public ArrayList items = new ArrayList();
    // each entry: Pair(Pair(listener, listener), listener)
    public ArrayList listeners = new ArrayList();
    public Activity activity;
    public View rootView;
    /**
     * Set by each addPaddedItem call and read whenever a double-hole mark is built, so the most
     * recent call's orientation applies to every paired step.
     */
    public Orientation orientation;
    public Type type;
    /**
     * Holds indexes into the three lists and is set by showOrdered. showFrom reads it, so it must
     * be set before showFrom is called directly; an entry of -1 marks a holder that was never
     * added.
     */
    public int[] order;

    public ArrayList coachMarkItems = new ArrayList();
    public int currentIndex = 0;


    /**
     * SHOW_ONE only labels the button and attaches no chaining listener, so one step appears per
     * showNext call; SHOW_ALL makes the button advance to the next step.
     */
    public enum Type {
        SHOW_ONE,
        SHOW_ALL
    }

    public NoorCoachMark(Activity activity, View rootView, Type type) {
        this.activity = activity;
        this.rootView = rootView;
        this.type = type;
        Handler mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Checks ancestors first by recursing up through ViewGroup parents. At each level it then
     * requires that this ancestor's on-screen bounds fully contain the child's visible rectangle
     * and that the visible height equals the child's full height. For example, a 120-pixel-tall
     * child scrolled so that only 80 pixels show returns false.
     */
    public static boolean isViewVisible(ViewGroup rootView, View child) {
        boolean visible = true;
        if (rootView.getParent() instanceof ViewGroup)
            visible = isViewVisible((ViewGroup) rootView.getParent(), child);

        if (visible) {
            int[] rootLocation = new int[2];
            rootView.getLocationOnScreen(rootLocation);
            Rect rectRoot = new Rect(rootLocation[0], rootLocation[1], rootLocation[0] + rootView.getWidth(), rootLocation[1] + rootView.getHeight());

            Rect rectChild = new Rect();
            child.getGlobalVisibleRect(rectChild);
            boolean currentVisible = rectRoot.contains(rectChild);

            Log.e("A", "b:" + currentVisible + " rectChild:" + rectChild.height() + " child:" + child.getHeight());
            return currentVisible && rectChild.height() == child.getHeight();
        } else {
            return false;
        }
    }


    /**
     * A null view adds nothing, which keeps the three lists the same length. A single-anchor step
     * stores null as its second view and null listeners, which later routes it to createCoachMark
     * with no click handlers.
     */
    public final void addItem(View view, AppContextHolder coachMarkItem) {
        if (view == null)
            return;
        items.add(Pair.create(Pair.create(view, (View) null), Html.fromHtml(coachMarkItem.text)));
        listeners.add(Pair.create(Pair.create((View.OnClickListener) null, (View.OnClickListener) null), (View.OnClickListener) null));
        coachMarkItems.add(coachMarkItem);
    }

    /**
     * The placeholder views are created here without a parent and only carry a square size plus
     * padding on the outer side. That is left of the first and right of the second for HORIZONTAL,
     * and top of the first and bottom of the second for VERTICAL.
     */
    public final void addPaddedItem(NoorCoachMark.Orientation orientation, int first, int firstPadding, int second, int secondPadding, AppContextHolder holder, View.OnClickListener holeListener, View.OnClickListener secondHoleListener, View.OnClickListener outsideListener) {
        this.orientation = orientation;
        View firstView = new View(activity);
        View secondView = new View(activity);
        firstView.setLayoutParams(new ViewGroup.LayoutParams(first, first));
        secondView.setLayoutParams(new ViewGroup.LayoutParams(second, second));
        switch (orientation) {
            case HORIZONTAL:
                firstView.setPadding(firstPadding, 0, 0, 0);
                secondView.setPadding(0, 0, secondPadding, 0);
                break;
            case VERTICAL:
                firstView.setPadding(0, firstPadding, 0, 0);
                secondView.setPadding(0, 0, 0, secondPadding);
                break;
        }
        items.add(Pair.create(Pair.create(firstView, secondView), Html.fromHtml(holder.text)));
        listeners.add(Pair.create(Pair.create(holeListener, secondHoleListener), outsideListener));
        coachMarkItems.add(holder);
    }

    /**
     * Returns false for a null first view, and true at once whenever a second view is given, so
     * paired steps from addPaddedItem pass without any geometry check. A single view must pass
     * isViewVisible within its parent, and its on-screen rectangle must lie inside the default
     * display's pixel bounds.
     */
    public final boolean isDisplayable(View firstView, View secondView) {

        if (firstView == null)
            return false;
        if (secondView != null) {
            return true;
        } else {
            boolean firstRes = isViewVisible((ViewGroup) firstView.getParent(), firstView);
            boolean secondRes = true;
            if (secondView != null) {
                secondRes = isViewVisible((ViewGroup) secondView.getParent(), secondView);
            }

            if (firstRes && secondRes) {
                int[] location = new int[2];
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                Rect windowRect = new Rect(0, 0, width, height);

                firstView.getLocationOnScreen(location);
                int[] secondLocation = new int[2];
                if (secondView != null)
                    secondView.getLocationOnScreen(secondLocation);
                Rect firstRect = new Rect(location[0], location[1], location[0] + firstView.getWidth(), location[1] + firstView.getHeight());
                Rect secondRects = null;
                if (secondView != null)
                    secondRects = new Rect(secondLocation[0], secondLocation[1], secondLocation[0] + secondView.getWidth(), secondLocation[1] + secondView.getHeight());

                if (secondView != null && windowRect.contains(firstRect) && windowRect.contains(secondRects)) {
                    return true;
                } else if (windowRect.contains(firstRect))
                    return true;
            }
        }


        return false;
    }

    /**
     * Returns the holder of the step just shown, or null once currentIndex reaches the end. Seen
     * or non-displayable steps are skipped by incrementing and recursing; with five steps where
     * the first two are skipped, one call shows step 2 and leaves currentIndex at 2.
     */
    public final AppContextHolder showNext() {
        Log.e("coach mark", items.size() + "");
        Log.e("coach mark", "counter" + currentIndex);
        if (currentIndex < items.size()) {

            AppContextHolder item = (AppContextHolder) coachMarkItems.get(currentIndex);
            boolean showCoachMark = false;
            synchronized (item) {
                if (AppContextHolder.prefs == null)
                    AppContextHolder.prefs = item.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
                showCoachMark = !AppContextHolder.prefs.getBoolean(String.valueOf(item.level), false);
            }


            if (!showCoachMark || !isDisplayable((View) ((Pair) ((Pair) items.get(currentIndex)).first).first, (View) ((Pair) ((Pair) items.get(currentIndex)).first).second)) {
                currentIndex++;

                return showNext();
            }


            Pair firstItem = (Pair) items.get(currentIndex);
            Pair eventListeners = (Pair) listeners.get(currentIndex);

            final AnchoredCoachMark coach;
            if (((Pair) firstItem.first).second == null)
                coach = createCoachMark((View) ((Pair) firstItem.first).first, item, (View.OnClickListener) ((Pair) eventListeners.first).first, (View.OnClickListener) eventListeners.second);
            else
                coach = createHoleCoachMark((View) ((Pair) firstItem.first).first, (View) ((Pair) firstItem.first).second, item, (View.OnClickListener) ((Pair) eventListeners.first).first, (View.OnClickListener) ((Pair) eventListeners.first).second, (View.OnClickListener) eventListeners.second);

            // createCoachMark only posts the show, so the popup and its button already exist and
            // can be set up here.
            if (type == Type.SHOW_ONE) {
                Button button = coach.popup.getContentView().findViewById(R.id.ok);
                button.setText(activity.getString(R.string.ok));

            } else if (type == Type.SHOW_ALL) {

                Button button = coach.popup.getContentView().findViewById(R.id.ok);
                // On the last step the button keeps its layout text. Its listener then moves
                // currentIndex past the end, so showNext returns null and the chain stops.
                if (currentIndex < items.size() - 1)
                    button.setText(activity.getString(currentIndex < (items.size() - 1) ? R.string.next : R.string.ok));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coach.dismiss();
                        currentIndex++;
                        showNext();
                    }
                });
            }
            return item;
        }
        return null;
    }

    /**
     * Unlike showNext, a step that is flagged as seen or is not displayable ends the chain and
     * returns null. An order entry outside the list range, such as -1, is skipped by recursing to
     * index + 1, and null is returned once index reaches order.length.
     */
    public final AppContextHolder showFrom(final int index) {
        if (index < order.length) {
            AppContextHolder item;
            Pair firstItem;
            Pair eventListeners;
            if (order[index] > -1 && order[index] < coachMarkItems.size()) {
                item = (AppContextHolder) coachMarkItems.get(order[index]);
            } else {
                return showFrom(index + 1);
            }
            boolean showCoachMark = false;
            synchronized (item) {
                if (AppContextHolder.prefs == null)
                    AppContextHolder.prefs = item.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
                showCoachMark = !AppContextHolder.prefs.getBoolean(String.valueOf(item.level), false);
            }


            if (!showCoachMark || !isDisplayable((View) ((Pair) ((Pair) items.get(order[index])).first).first, (View) ((Pair) ((Pair) items.get(order[index])).first).second)) {
                return null;
            } else {
                firstItem = (Pair) this.items.get(order[index]);
                eventListeners = (Pair) this.listeners.get(order[index]);

                final AnchoredCoachMark coach;
                if (((Pair) firstItem.first).second == null)
                    coach = createCoachMark((View) ((Pair) firstItem.first).first, item, (View.OnClickListener) ((Pair) eventListeners.first).first, (View.OnClickListener) eventListeners.second);
                else
                    coach = createHoleCoachMark((View) ((Pair) firstItem.first).first, (View) ((Pair) firstItem.first).second, item, (View.OnClickListener) ((Pair) eventListeners.first).first, (View.OnClickListener) ((Pair) eventListeners.first).second, (View.OnClickListener) eventListeners.second);

                Button button = coach.popup.getContentView().findViewById(R.id.ok);
                // The last position in order gets a button that only dismisses; earlier positions
                // dismiss and then call showFrom with the next position.
                if (index == order.length - 1) {
                    button.setText("خب");
                    button.setOnClickListener(new DismissClickListener(coach));
                } else {
                    button.setText("بعدی");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            coach.dismiss();
                            showFrom(index + 1);
                        }
                    });
                }
                return item;
            }
        }
        return null;
    }


    /**
     * Maps each holder to its position with indexOf, which uses equals and yields -1 for a holder
     * never added. For example, holders [C, A] over added [A, B, C] give order {2, 0}. Any
     * previous order is replaced and showing starts at position 0.
     */
    public final AppContextHolder showOrdered(ArrayList customizedOrder) {
        int[] positions = new int[customizedOrder.size()];

        for (int i = 0; i < customizedOrder.size(); i++) {
            AppContextHolder item = (AppContextHolder) customizedOrder.get(i);
            positions[i] = coachMarkItems.indexOf(item);
        }
        order = positions;

        return showFrom(0);
    }

    /**
     * Picks the hole shape from the anchor's width-to-height ratio, marks the step seen, and posts
     * a ShowCoachMarkTask to the decor view's root. For example, 100x80 gives 1.25 and a round
     * hole, while 300x50 gives 6 and a rectangle. A zero height gives Infinity or NaN under float
     * division, which fails the range test and picks the rectangle.
     */
    public final AnchoredCoachMark createCoachMark(View view, AppContextHolder coachMarkItem, View.OnClickListener holeClickListener, View.OnClickListener outsideClickListener) {
        AnchoredCoachMark coachMark = null;
        float s = (float) view.getWidth() / view.getHeight();

        // nearly square targets get a round hole, others a rectangular one
        if (s > 0.5 && s < 1.5) {
            PunchHoleCoachMark.PunchHoleBuilder builder = new PunchHoleCoachMark.PunchHoleBuilder(activity, rootView, Html.fromHtml(coachMarkItem.text));

            builder.anchorView = view;
            builder.onHoleClickListener = holeClickListener;
            builder.onOutsideClickListener = outsideClickListener;
            builder.duration = 0L;

            coachMark = new PunchHoleCoachMark(builder);
        } else {
            RectanglePunchHoleCoachMark.RectanglePunchHoleBuilder builder = new RectanglePunchHoleCoachMark.RectanglePunchHoleBuilder(activity, rootView, Html.fromHtml(coachMarkItem.text));

            builder.anchorView = view;
            builder.onHoleClickListener = holeClickListener;
            builder.onOutsideClickListener = outsideClickListener;
            builder.duration = 0L;
            coachMark = new RectanglePunchHoleCoachMark(builder);

        }


        synchronized (coachMarkItem) {
            if (AppContextHolder.prefs == null)
                AppContextHolder.prefs = coachMarkItem.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
            // The flag is written when the mark is built rather than when it is dismissed, so a
            // step counts as seen as soon as it is created.
            AppContextHolder.prefs.edit().putBoolean(String.valueOf(coachMarkItem.level), true).apply();
        }

        activity.getWindow().getDecorView().getRootView().post(new ShowCoachMarkTask(coachMark));
        return coachMark;
    }

    /**
     * Uses the same preference marking and posting as createCoachMark, but always builds a
     * double-hole mark using the orientation from the latest addPaddedItem call.
     */
    public final DoublePunchHoleCoachMark createHoleCoachMark(View firstView, View secondView, AppContextHolder coachMarkItem, View.OnClickListener holeClickListener, View.OnClickListener secondHoleClickListener, View.OnClickListener outsideClickListener) {
        DoublePunchHoleCoachMark.DoublePunchHoleBuilder builder = new DoublePunchHoleCoachMark.DoublePunchHoleBuilder(activity, rootView, Html.fromHtml(coachMarkItem.text));

        builder.anchorView = firstView;
        builder.secondAnchorView = secondView;
        builder.orientation = this.orientation;
        builder.onHoleClickListener = holeClickListener;
        builder.onSecondHoleClickListener = secondHoleClickListener;
        builder.onOutsideClickListener = outsideClickListener;
        builder.duration = 0L;

        DoublePunchHoleCoachMark coachMark = new DoublePunchHoleCoachMark(builder);
        synchronized (coachMarkItem) {
            if (AppContextHolder.prefs == null)
                AppContextHolder.prefs = coachMarkItem.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
            AppContextHolder.prefs.edit().putBoolean(String.valueOf(coachMarkItem.level), true).apply();
        }
        activity.getWindow().getDecorView().getRootView().post(new ShowCoachMarkTask(coachMark));
        return coachMark;
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }
}
