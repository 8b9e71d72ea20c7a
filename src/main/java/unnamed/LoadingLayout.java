package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

/**
 * A FrameLayout that switches between a content view and loading, failure, empty and translucent
 * overlay panels, all inflated from loading_master. setContentView installs content hidden with
 * every panel hidden. After that, showContent and showLoading choose what is visible, and disable
 * the content while loading.
 */
public final class LoadingLayout extends FrameLayout implements View.OnClickListener {

    public Context context;
    public View contentView = null;
    public View translucentView = null;
    public LinearLayout loadingLayout;
    public LinearLayout failLayout;
    public FrameLayout emptyLayout;
    /**
     * Parsed by Color.parseColor, so it must use the #RRGGBB or #AARRGGBB form.
     */
    public String translucentColor = "#bbffffff";
    public TextView loadingHintView;

    public LoadingLayout(Context context) {
        super(context, null, 0);
        this.context = context;
        // Inflates the panels directly into this layout; the findViewById calls below depend on
        // that.
        inflate(context, R.layout.loading_master, this);
        loadingLayout = findViewById(R.id.loading_layout);
        failLayout = findViewById(R.id.fail_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        translucentView = findViewById(R.id.translucentLayout);
        translucentView.setBackgroundColor(Color.parseColor(translucentColor));
        translucentView.setOnTouchListener(new TouchConsumer());
        loadingHintView = loadingLayout.findViewById(R.id.txt_loading_hint);
        TextView failHint = failLayout.findViewById(R.id.txt_fail_hint);
        ImageView failImage = failLayout.findViewById(R.id.img_fail_icon);
        Button btnRetry = this.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);


        TextView loadingHint = this.findViewById(R.id.txt_loading_hint);
        TextView failHint2 = this.findViewById(R.id.txt_fail_hint);

        // The typeface from the given font asset is applied across this layout's views, including
        // the inflated panels.
        FontApplier.applyTypeface(this, FontCache.getInstance().getTypeface(getContext(), "assets://fonts/IranSansLight.ttf"));
    }


    /**
     * Affects only the loading and failure panels, not the content view.
     */
    public void setGravity(int gravity) {
        loadingLayout.setGravity(gravity);
        failLayout.setGravity(gravity);
    }

    /**
     * The overlay color must parse with Color.parseColor; an unparsable string makes it throw
     * IllegalArgumentException.
     */
    public void setTranslucentColor(String color) {
        translucentColor = color;
        translucentView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Finds an existing descendant only; visibility is not changed, unlike setContentView.
     */
    public void setContentViewId(int id) {
        contentView = findViewById(id);
    }

    /**
     * Replaces any earlier content view. Index 0 puts it first among the children, so the panels
     * added by inflation draw on top of it. It starts GONE with every panel hidden until
     * showContent or showLoading is called.
     */
    public void setContentView(View view) {
        if (contentView != null)
            removeView(contentView);
        contentView = view;
        addView(contentView, 0);
        if (contentView != null)
            contentView.setVisibility(View.GONE);
        hideView(failLayout);
        hideView(loadingLayout);
        hideView(translucentView);
        hideView(emptyLayout);
    }

    /**
     * Inflated without a parent, then installed through setContentView above.
     */
    public void setContentView(int layoutResourceID) {
        setContentView(inflate(context, layoutResourceID, null));
    }


    public void setLoadingMessage(String message) {
        loadingHintView.setText(message);
    }

    /**
     * Shows the content, hides every panel, and re-enables the content that showLoading disabled.
     */
    public final void showContent() {
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
        hideView(failLayout);
        hideView(loadingLayout);
        hideView(translucentView);
        hideView(emptyLayout);
        if (contentView != null)
            contentView.setEnabled(true);
    }

    /**
     * Hides the content and disables it so it cannot take input, then shows only the loading
     * panel; the translucent overlay stays hidden.
     */
    public final void showLoading() {
        if (contentView != null)
            contentView.setVisibility(View.GONE);
        hideView(translucentView);
        hideView(failLayout);
        hideView(emptyLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        if (contentView != null)
            contentView.setEnabled(false);
    }

    /**
     * GONE removes the view from layout as well as hiding it.
     */
    public static void hideView(View view) {
        view.setVisibility(GONE);
    }

    @Override
    public final void onClick(View v) {
        v.getId();
    }

    public void setOnRetryListener(OnRetryListener listener) {
    }

    public static interface OnRetryListener {

        public void onRetry();
    }
}
