/*
 * Base activity that installs a toolbar layout and redirects both setContentView overloads into a
 * content frame inside it. The frame is placed below the app bar, or aligned to the top when
 * overlay is requested. onCreate must run first, because the frame is looked up there.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.BaseDrawerActivity;

public class ToolbarActivity extends BaseDrawerActivity {
	private FrameLayout mActivityRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The superclass call is needed here, because this class's own setContentView writes into
		// mActivityRoot, which is still null at this point.
		super.setContentView(R.layout.activity_toolbar);

		mActivityRoot = findViewById(R.id.activity_content);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setToolbar(toolbar);
		setToolbarOverlay(false);
	}

	@Override
	public void setContentView(View view) {
		mActivityRoot.removeAllViews();
		mActivityRoot.addView(view);
	}

	public void addPaddingToToolBar(){
	}

	public void setToolbarOverlay(boolean overlay){
		// The frame's parent must be a RelativeLayout, or this cast fails.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
				mActivityRoot.getLayoutParams();
		if(overlay){
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else{
			layoutParams.addRule(RelativeLayout.BELOW, R.id.appBarLayout);
		}
		mActivityRoot.requestLayout();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated with the frame's layout params but not attached, so the View
		// overload can replace the frame's current children with it.
		setContentView(getLayoutInflater().inflate(layoutResID, mActivityRoot, false));
	}
}
