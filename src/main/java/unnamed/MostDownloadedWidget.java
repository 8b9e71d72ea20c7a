/*
 * Wraps one StoreCollectionLayout, fed a CollectionBlock with the localized title and the
 * top-download collection URL, so the home screen can place the row as a single view.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import org.valrito.noorreader.R;

/**
 * The home screen's row of the store's most downloaded books.
 */
public final class MostDownloadedWidget extends FrameLayout {

    public MostDownloadedWidget(Context context) {
        super(context);
        CollectionBlock block = new CollectionBlock();
        block.title = context.getString(R.string.most_downloaded);
        block.url = "app://top_download/0";
        StoreCollectionLayout collection = new StoreCollectionLayout(context);
        addView(collection);
        collection.setCollectionData(block);
    }
}
