/*
 * ImageButton that remembers the visibility last requested through setVisibility, apart from
 * changes made internally with fromUser false.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint({"AppCompatCustomView"})
public class VisibilityButton extends ImageButton {
    public int userVisibility;

    public VisibilityButton(Context context) {
        this(context, null);
    }

    // Both paths change the real visibility, but only fromUser true updates userVisibility:
    // setVisibilityInternal(GONE, false) hides the button while getUserSetVisibility keeps the
    // earlier value.
    public final void setVisibilityInternal(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            this.userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.userVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }

    public VisibilityButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VisibilityButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Starts from whatever visibility the view has once the superclass constructor has
        // finished.
        this.userVisibility = getVisibility();
    }
}
