/*
 * Shows one BookContext's indexing state as a title, a detail line that fades in and out, and a
 * retry button tinted with the primary colour. As in the group row, the retry listener may be set
 * before or after inflation. setData keeps the status and always hides the detail;
 * setDetailVisible later shows the error message from the status's state.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookContext;

import unnamed.BidiClassifier;
import unnamed.ViewUtils;

public class IndexingStatusItemView extends RelativeLayout {
   public TextView majorStatusText;
   public TextView majorStatusDetail;
   public ImageView retryButton;
   public OnClickListener retryClickListener;
   /**
    * Kept so that setDetailVisible can read its state's error message.
    */
   public BookContext status;
   public Animation fadeInAnimation;
   public Animation fadeOutAnimation;

   public IndexingStatusItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public final void onFinishInflate() {
      super.onFinishInflate();
      majorStatusText = findViewById(R.id.indexing_major_status_text);
      majorStatusDetail = findViewById(R.id.indexing_major_status_detail);
      retryButton = findViewById(R.id.btn_retry);
      // Tints the retry icon with the app's primary colour.
      retryButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary_color));
      if(retryClickListener != null) {
         retryButton.setOnClickListener(retryClickListener);
      }
      // Loaded once per view and reused on every setDetailVisible call.
      fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.action_fade_in);
      fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.action_fade_out);
   }


   /**
    * A null status still replaces the stored status, but leaves the title text as it was.
    */
   public void setData(BookContext status) {
      this.status = status;
      if(status != null) {
         String localizedText = BidiClassifier.localizeDigits(-1, status.title);
         ViewUtils.setTextOrHide(majorStatusText, localizedText, VISIBLE);
      }
      //always hide detail
      ViewUtils.setTextOrHide(majorStatusDetail, null, GONE);
   }

   public void setOnRetryClickListener(OnClickListener onClickListener) {
      this.retryClickListener = onClickListener;
      // The button is null until onFinishInflate. onFinishInflate then applies the stored
      // listener.
      if(retryClickListener != null && retryButton != null)  {
         retryButton.setOnClickListener(retryClickListener);
      }
   }

   /**
    * Showing the detail needs a non-null status from setData with a non-null state, otherwise it
    * throws a NullPointerException. The animation starts before the text changes in both branches.
    */
   public final void setDetailVisible(final boolean visibility) {
      if (visibility) {
         majorStatusDetail.startAnimation(fadeInAnimation);
         ViewUtils.setTextOrHide(majorStatusDetail, status.state.getErrorMessage(), GONE);
      } else {
         majorStatusDetail.startAnimation(fadeOutAnimation);
         ViewUtils.setTextOrHide(majorStatusDetail, null, GONE);
      }
   }

   public View getRetryButton () {
      return retryButton;
   }
}
