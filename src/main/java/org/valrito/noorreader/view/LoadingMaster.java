/*
 * Switches a FrameLayout between the content view and three overlays: loading, failure and empty,
 * plus a translucent layer. The overlays come from loading_master, and content is added at index 0
 * so they draw above it. Each show method sets the content's visibility and hides the overlays it
 * does not show. showLoading disables the content and showContent enables it. The retry button is
 * wired to this view's onClick, which calls the RetryListener.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;

import unnamed.FontApplier;
import unnamed.TouchConsumer;

public class LoadingMaster extends FrameLayout implements View.OnClickListener {
   public Context context;
   public View translucentView = null;
   public View contentView = null;
   public LinearLayout loadingLayout;
   public LinearLayout failLayout;
   public FrameLayout emptyLayout;
   public TextView loadingHintText;
   public TextView failHintText;
   public ImageView failIconView;


   public RetryListener retryListener = null;
   /**
    * Read by Color.parseColor as an #AARRGGBB string. An unparsable value makes parseColor throw
    * IllegalArgumentException.
    */
   public String translucentColor = "#bbffffff";

   public LoadingMaster(Context context){
      this(context, null);
   }

   public LoadingMaster(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.context = context;

      inflate(context, R.layout.loading_master, this);

      loadingLayout = findViewById(R.id.loading_layout);
      failLayout = findViewById(R.id.fail_layout);
      emptyLayout = findViewById(R.id.empty_layout);

      translucentView = findViewById(R.id.translucentLayout);
      translucentView.setBackgroundColor(Color.parseColor(translucentColor));
      // The translucent layer takes touches so they do not reach the content under it.
      translucentView.setOnTouchListener(new TouchConsumer());

      loadingHintText = loadingLayout.findViewById(R.id.txt_loading_hint);
      failHintText = failLayout.findViewById(R.id.txt_fail_hint);
      failIconView = failLayout.findViewById(R.id.img_fail_icon);

      ((Button) findViewById(R.id.btnRetry)).setOnClickListener(this);

      // These repeat lookups of the two hint texts and are not used.
      TextView txt = findViewById(R.id.txt_loading_hint);
      TextView txt2 = findViewById(R.id.txt_fail_hint);

      FontApplier.apply(this, Font.REGULAR.getTypeface());
   }

   /**
    * Looks only among views already inside this layout, and leaves visibility as it is.
    */
   public void setContentViewId(int contentViewId) {
      this.contentView = findViewById(contentViewId);
   }

   /**
    * The previous content is removed first. The new view goes to index 0, beneath the overlays,
    * and everything starts hidden until a show method runs.
    */
   public void setContentView(View view){
      if (contentView != null){
         removeView(contentView);
      }

      contentView = view;
      addView(contentView, 0);
      // initialize view state
      if (contentView != null){
         contentView.setVisibility(GONE);
      }
      hide(failLayout);
      hide(loadingLayout);
      hide(translucentView);
      hide(emptyLayout);
   }

   public void setContentView(int id){
      // Inflated with no parent, so the root gets default layout params from addView instead of
      // its XML layout attributes.
      setContentView(inflate(context, id, null));
   }

   public void setLoadingMessage(String hint){
      loadingHintText.setText(hint);
   }

   /**
    * Sets gravity on the loading and failure panels only.
    */
   public void setGravity(int gravity) {
      loadingLayout.setGravity(gravity);
      failLayout.setGravity(gravity);
   }

   /**
    * The content may stay visible behind the loading panel, but it is disabled either way until
    * showContent.
    */
   public final void showLoading(boolean showContent){
      if (contentView != null) {
         if(showContent)
            contentView.setVisibility(VISIBLE);
         else
            contentView.setVisibility(GONE);
      }
      hide(translucentView);
      hide(failLayout);
      hide(emptyLayout);
      loadingLayout.setVisibility(View.VISIBLE);
      if (contentView != null) {
         contentView.setEnabled(false);
      }
   }

   public final void showFailure(int errorCode, String errorMessage){
      if (contentView != null){
         contentView.setVisibility(GONE);
      }
      hide(translucentView);
      hide(loadingLayout);
      hide(emptyLayout);
      failHintText.setText(errorMessage);

      if (failIconView != null){
         // Looks up a drawable named "ic_error_" plus the absolute code: -3 and 3 both look for
         // "ic_error_3". getIdentifier returns 0 when there is none, and the icon is then hidden.
         // Math.abs(Integer.MIN_VALUE) stays negative, so that name also finds nothing.
         int imageId = getResources().getIdentifier("ic_error_" + Math.abs(errorCode), "drawable", getContext().getPackageName());
         if (imageId > 0){
            failIconView.setImageResource(imageId);
            failIconView.setVisibility(VISIBLE);
         }
         else {
            failIconView.setVisibility(GONE);
         }
      }

      failLayout.setVisibility(VISIBLE);
   }

   /**
    * The only method that re-enables content disabled by showLoading.
    */
   public final void showContent(){
      if (contentView != null){
         contentView.setVisibility(VISIBLE);
      }
      hide(failLayout);
      hide(loadingLayout);
      hide(translucentView);
      hide(emptyLayout);

      if (contentView != null){
         contentView.setEnabled(true);
      }
   }

   public static void hide(View view){
      view.setVisibility(GONE);
   }

   public void setOnRetryListener(RetryListener listener){
      retryListener = listener;
   }

   @Override
   public final void onClick(View view) {
      // Only the retry button has this view as its listener. A null retryListener makes the tap do
      // nothing.
      if (view.getId() == R.id.btnRetry){
         if (retryListener != null) {
            retryListener.onRetry();
         }
      }
   }

   /**
    * Reparses and applies the colour at once. An unparsable string throws before translucentColor
    * is used again.
    */
   public void setTranslucentColor(String colorHexCode) {
      translucentColor = colorHexCode;
      translucentView.setBackgroundColor(Color.parseColor(translucentColor));
   }

   public static interface RetryListener {
      public void onRetry();
   }

}
