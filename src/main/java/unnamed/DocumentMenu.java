package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The library's menu of what can be done with a book, inflated once and shown by a
 * ContextMenuBuilder.
 */
public class DocumentMenu extends MenuBuilder {

    public DocumentMenu(Context context) {
        super(context);
    }
}
