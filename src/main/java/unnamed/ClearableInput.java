package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * A text field with a clear button; the button (an ActionClickListener of kind 0) empties the text
 * and hides itself.
 */
public class ClearableInput {
    public final EditText editText;
    public final View clearButton;

    public ClearableInput(EditText editText, View clearButton) {
        this.editText = editText;
        this.clearButton = clearButton;
        clearButton.setOnClickListener(new ActionClickListener(0, this));
    }

    public void onTextCleared() {
        clearButton.setVisibility(View.GONE);
        editText.requestFocus();
    }
}
