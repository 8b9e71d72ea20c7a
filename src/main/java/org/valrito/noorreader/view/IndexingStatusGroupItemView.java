/*
 * Header row of an indexing-status group, with a title and a retry-all button. The retry-all
 * listener can be set before or after inflation: it is kept in a field, applied in
 * onFinishInflate, and also applied at once if the button already exists.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.BidiClassifier;
import unnamed.ViewUtils;

public class IndexingStatusGroupItemView extends RelativeLayout {
   public TextView titleText;
   public ImageView retryAllButton;
   public OnClickListener retryAllClickListener;

   public IndexingStatusGroupItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public final void onFinishInflate() {
      super.onFinishInflate();

      titleText = findViewById(R.id.indexing_group_title);
      retryAllButton = findViewById(R.id.btn_retry_all);
      // Applies a listener that was set before inflation found the button.
      if(retryAllClickListener != null) {
         retryAllButton.setOnClickListener(retryAllClickListener);
      }
   }

   public void setData(String title) {
      // Digits are localized before the text is shown or hidden through ViewUtils.
      String localizedTitle = BidiClassifier.localizeDigits(-1, title);
      ViewUtils.setTextOrHide(titleText, localizedTitle, VISIBLE);
   }

   public void setOnRetryAllClickListener(OnClickListener onClickListener) {
      this.retryAllClickListener = onClickListener;
      if(retryAllClickListener != null && retryAllButton != null)  {
         retryAllButton.setOnClickListener(retryAllClickListener);
      }
   }

   public View getRetryAllButton () {
      return retryAllButton;
   }
}
