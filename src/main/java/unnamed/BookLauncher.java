package unnamed;

import android.content.Context;
import android.content.Intent;

import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;

/** Opens a library document in the reader the settings choose (paged or continuous). */
public final class BookLauncher {
    public final String documentId;

    public BookLauncher(String documentId) {
        this.documentId = documentId;
    }

    public void open(Context context) {
        Class<?> reader = Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS
                ? ScrollViewActivity.class : PageViewActivity.class;
        context.startActivity(new Intent(context, reader).putExtra("doc_id", documentId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
