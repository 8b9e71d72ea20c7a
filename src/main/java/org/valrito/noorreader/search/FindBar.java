/*
 * A horizontal bar that shows the searched query, the current match as "position/total", and next,
 * previous and close buttons. All three buttons share one click listener: next and previous move
 * currentIndex by one, hand the new index to the OnNavigateListener, then call updateButtons so
 * the enabled state and counter follow. setSearchResult sets the total and the index from outside
 * and also ends in updateButtons. Before the first result, resultCount is -1, so both arrows start
 * disabled.
 */
package org.valrito.noorreader.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.valrito.noorreader.R;

import unnamed.BidiClassifier;
import androidx.core.view.ViewCompat;

/**
 * A Bar to Search in book.
 */
public class FindBar extends LinearLayout {

    public ImageView nextButton;
    public ImageView prevButton;
    public TextView queryDescription;
    public TextView indexCount;

    /**
     * Zero-based index of the shown match; it is also changed by the arrow clicks, not only by
     * setSearchResult.
     */
    public int currentIndex;
    /**
     * Stays -1 until setSearchResult runs: then 0 < -1 - 1 is false, so next is disabled, and prev
     * is disabled because the index is 0.
     */
    public int resultCount;

    public OnNavigateListener navigateListener;
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				if (FindBar.this.navigateListener != null) {
					// Pre-increment, so the listener gets the index after the move. The index
					// changes even when no listener is set.
					FindBar.this.navigateListener.onNavigate(++FindBar.this.currentIndex);
				}
				updateButtons();

				break;
			case R.id.btn_prev:
				if (FindBar.this.navigateListener != null) {
					FindBar.this.navigateListener.onNavigate(--FindBar.this.currentIndex);
				}
				updateButtons();

				break;
			case R.id.btn_close:
				if (FindBar.this.navigateListener != null) {
					FindBar.this.navigateListener.onClose();
				}
				break;
			}
		}
	};

    public FindBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        inflate(context, R.layout.findbar_layout, this);

        queryDescription = findViewById(R.id.query_description);
        indexCount = findViewById(R.id.txt_index_count);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);

        prevButton = findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_close).setOnClickListener(clickListener);

        resultCount = -1;
        currentIndex = 0;
    }

    /**
     * The "search for" label is tinted alone: SPAN_EXCLUSIVE_EXCLUSIVE does not stretch over text
     * appended at its end, so the quoted query keeps the default color.
     */
    public void setSearchResult(int hitCount, int currentIndex, String query) {
        SpannableStringBuilder builder = new SpannableStringBuilder(getContext().getString(R.string.search_for));
        builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.secondary_text_color_dark)),
                        0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(" \"").append(query).append("\"");
        queryDescription.setText(builder);

        this.resultCount = hitCount;
        this.currentIndex = currentIndex;
        updateButtons();
    }

    public void updateButtons() {
        int enableColor = ContextCompat.getColor(getContext(), R.color.white);
        int disableColor = ContextCompat.getColor(getContext(), R.color.button_dim_color_dark);

        // Next works only before the last match. With resultCount 5, index 3 gives 3 < 4 (enabled)
        // and index 4 gives 4 < 4 (disabled). A disabled arrow is tinted dim and drawn at half
        // opacity.
        nextButton.setEnabled(currentIndex < resultCount - 1);
        nextButton.setColorFilter(nextButton.isEnabled() ? enableColor : disableColor);
		ViewCompat.setAlpha(nextButton, nextButton.isEnabled() ? 1 : 0.5f);

        // Prev needs an index above 0, so index 0 disables it.
        prevButton.setEnabled(currentIndex > 0);
        prevButton.setColorFilter(prevButton.isEnabled() ? enableColor : disableColor);

		ViewCompat.setAlpha(prevButton, !prevButton.isEnabled() ? 0.5f : 1);
        // The counter is one-based: index 0 of 5 results reads "1/5".
        indexCount.setText(BidiClassifier.wrap(-1, (currentIndex + 1) + "/" + resultCount));
    }

    public int getCurrentResultIndex() {
        return currentIndex;
    }

    public void setOnNavigateListener(OnNavigateListener navigateListener) {
        this.navigateListener = navigateListener;
    }

    public static interface OnNavigateListener {
        void onNavigate(int matchIndex);
        void onClose();
    }
}
