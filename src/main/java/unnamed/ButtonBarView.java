/*
 * A horizontal, centred bar that fills the width. setButtonBarData sets the bar colour and adds
 * one equally weighted button per subscription item. Each button has a
 * SubscriptionLinkClickListener built from this bar and its item. Each call appends buttons and
 * does not remove earlier ones.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import org.valrito.noorreader.R;


public class ButtonBarView extends LinearLayout {

	public ButtonBarView(Context context) {
		super(context);
		init();
	}

	public ButtonBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setButtonBarData(final ButtonBarBlock data) {
		setBackgroundColor(data.getBackgroundColor());
		List<SubscriptionItem> buttons = data.getButtons();
		// Items are added from last to first, so in a left-to-right layout a list A, B, C appears
		// as C, B, A.
		for (int i = buttons.size() - 1; i >= 0; i--) {
			final SubscriptionItem item = buttons.get(i);
			Button button = (Button) LayoutInflater.from(getContext()).inflate(
					R.layout.dashboard_button, this, false);
			button.setText(item.getLabel());
			ViewUtils.setFont(button);

			// Wrap width with weight 1 shares the spare space equally among buttons; the same
			// margin is applied on all four sides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int margin = getContext().getResources().getDimensionPixelSize(
					R.dimen.dashboard_item_margin);
			params.setMargins(margin, margin, margin, margin);
			params.weight = 1;
			button.setLayoutParams(params);
			button.setOnClickListener(new SubscriptionLinkClickListener(this, item));
			addView(button);
		}
	}
}
