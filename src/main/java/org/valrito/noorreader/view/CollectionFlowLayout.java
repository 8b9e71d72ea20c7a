/*
 * Shows a titled, horizontally scrolling row of items built by viewFactory. bindItems creates a
 * holder for each data item, binds it, tags its view with the holder and adds it to contentLayout.
 * recycleItems later recycles each tagged holder and empties the row. itemWidth, the margins and
 * layoutDir are read when items are bound, so set them before calling bindItems. Detaching from
 * the window also recycles the items.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;

import unnamed.BaseViewHolder;
import unnamed.ViewHolderFactory;

public class CollectionFlowLayout<V extends BaseViewHolder<D>, D> extends LinearLayout {
   /**
    * toString gives "rtl" or "ltr" rather than the constant name.
    */
   public static enum LayoutDir {
      RTL("rtl"),
      LTR("ltr");

      private String value;

      LayoutDir(String value) {
         this.value = value;
      }

      @Override
      public String toString() {
         return value;
      }
   }

   public TextView titleText;

   public ProgressBar loadingProgress;
   public HorizontalScrollView contentScrollView;
   public LinearLayout contentLayout;

   /**
    * In bindItems, zero or less means wrap-content width. refreshItemHeight needs it to be
    * positive.
    */
   public int itemWidth = 0;
   public int horizontalMargin = 0;
   public int verticalMargin = 0;
   public LayoutDir layoutDir = LayoutDir.LTR;


   public ViewHolderFactory<V, D> viewFactory;

   public CollectionFlowLayout(final Context context) {
      super(context);
      setOrientation(VERTICAL);

      inflate(getContext(), R.layout.store_flow_book_layout, this);

      loadingProgress = findViewById(R.id.loading_progress);
      contentScrollView = findViewById(R.id.content_scroll_view);
      contentLayout = findViewById(R.id.content_layout);
      titleText = findViewById(R.id.txtTitle);
      // Follows the app's layout direction from LayoutUtils, independently of layoutDir.
      if(LayoutUtils.checkRtlLayout()) {
         titleText.setGravity(Gravity.RIGHT);
      }
   }


   /**
    * Builds an unbound holder's view in a throwaway container, measures it without constraints and
    * recycles it. The height returned includes both vertical margins: an item 200 px tall with
    * verticalMargin 8 gives 216.
    */
   private int getPreferredItemHeight() {
      if (itemWidth <= 0) {
         throw new IllegalStateException("item width required!");
      }
      if (viewFactory == null) {
         throw new IllegalStateException("view factory required!");
      }
      LinearLayout singleItemContainer = new LinearLayout(getContext());

      V singleItemHolder = viewFactory.create(getContext(), singleItemContainer);
      View singleItemView = singleItemHolder.itemView;
      // itemWidth is positive here, so the conditional always takes itemWidth.
      LayoutParams itemParams =
            new LinearLayout.LayoutParams(itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
      itemParams.setMargins(this.horizontalMargin, this.verticalMargin, this.horizontalMargin,
            this.verticalMargin);
      singleItemContainer.addView(singleItemView, itemParams);
      singleItemContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
      // The holder is recycled before the height is read. The height was already measured, so this
      // order is harmless.
      singleItemHolder.recycle();
      return singleItemContainer.getMeasuredHeight();
   }


   /**
    * Every child must carry a holder under R.id.view_holder, as bindItems sets. A child without
    * one gives a null holder and throws. Holders are recycled before their views are removed.
    */
   public final void recycleItems() {
      if (contentLayout != null) {
         for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            V holder = (V) child.getTag(R.id.view_holder);
            holder.recycle();
         }
         contentLayout.removeAllViews();
      }
   }

   final public void bindItems(final List<D> datas) {

      // Runs before the factory check, so the old items are cleared even if binding then throws.
      // An empty list leaves the row empty.
      recycleItems();


      if (viewFactory == null) {
         throw new IllegalStateException("view factory needed!");
      }

      for (int i = 0; i < datas.size(); i++) {
         V holder = viewFactory.create(getContext(), contentLayout);
         holder.bind(datas.get(i));
         holder.itemView.setTag(R.id.view_holder, holder);
         LayoutParams layoutParams =
               new LinearLayout.LayoutParams(
                     itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                     ViewGroup.LayoutParams.WRAP_CONTENT);
         layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
         // Inserting each view at index 0 reverses the order, so the first data item ends up at
         // the right end.
         if (layoutDir == LayoutDir.RTL) {
            contentLayout.addView(holder.itemView, 0, layoutParams);
         } else {
            contentLayout.addView(holder.itemView, layoutParams);
         }
      }

      if (layoutDir == LayoutDir.RTL) {
         // Posted so the scroll happens after the new children are laid out and the scroll range
         // includes them.
         post(new Runnable() {
            @Override
            public void run() {
               contentScrollView.fullScroll(FOCUS_RIGHT);
            }
         });
      }
   }

   /**
    * Fixes the row's height to one item's measured height. This throws IllegalStateException
    * without a positive itemWidth and a viewFactory, and contentLayout must already have layout
    * params.
    */
   public final void refreshItemHeight() {
      ViewGroup.LayoutParams innerLayoutParams = contentLayout.getLayoutParams();
      innerLayoutParams.height = getPreferredItemHeight();
      contentLayout.requestLayout();
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      recycleItems();
   }

   public void setOnMoreClickListener(OnClickListener onClickListener) {
      findViewById(R.id.btnMore).setOnClickListener(onClickListener);
   }

   public void setTitle(String title) {
      titleText.setText(title);
   }
}
