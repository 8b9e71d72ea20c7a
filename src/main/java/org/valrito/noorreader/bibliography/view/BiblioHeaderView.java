/*
 * Builds a book header from an inflated layout with a cover image and title, author and publisher
 * text views, right-aligning the three texts when checkRtlLayout reports true. A tap on the cover
 * asks the library data provider for the cover URI of the book at bookPath and, if one is found,
 * opens the image activity with it.
 */
package org.valrito.noorreader.bibliography.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.android.text.LayoutUtils;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ImageActivity;
import org.valrito.noorreader.library.LibraryDataProvider;

import unnamed.StringChecks;

public class BiblioHeaderView extends FrameLayout {

    public ImageView coverImage;
    public TextView titleView;
    public TextView authorView;
    public TextView publisherView;

    /**
     * Read by the click listener only when the cover is tapped, so it can be set or changed after
     * the view is built.
     */
    public String bookPath;

    /**
     * The field initializer runs before the constructor body, so the listener already exists when
     * initViews attaches it to coverImage.
     */
    public ImageClickListener imageClickListener = new ImageClickListener();

    public BiblioHeaderView(Context context) {
        super(context);
        initViews();
    }

    public BiblioHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        View root = View.inflate(getContext(), R.layout.biblio_header_layout, this);
        coverImage = root.findViewById(R.id.cover_image);
        titleView = root.findViewById(R.id.title);
        authorView = root.findViewById(R.id.author);
        publisherView = root.findViewById(R.id.publisher);
        if (LayoutUtils.checkRtlLayout()) {
            titleView.setGravity(Gravity.RIGHT);
            authorView.setGravity(Gravity.RIGHT);
            publisherView.setGravity(Gravity.RIGHT);
        }
        coverImage.setOnClickListener(imageClickListener);
    }

    private class ImageClickListener implements OnClickListener {

        @Override
        public final void onClick(final View v) {
            final LibraryDataProvider provider = LibraryDataProvider.getInstance();
            final String coverUri = provider.getCoverUri(bookPath);

            // Without a cover URI there is nothing to open, so the tap does nothing.
            if (StringChecks.isEmpty(coverUri)) {
                return;
            }

            final Intent intent = new Intent(getContext(), ImageActivity.class);
            intent.putExtra("img_src", coverUri);
            getContext().startActivity(intent);
        }
    }
}
