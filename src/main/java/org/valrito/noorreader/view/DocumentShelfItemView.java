/*
 * A shelf grid cell that shows only a book's cover and a volume-count badge. Both the
 * shelfDefaultCover and shelfImage attributes are required, and construction fails if either is
 * missing. bind takes the document count from the library database's series information for the
 * book's id, not from the Book itself. setCoverImage falls back to the default cover resource when
 * no bitmap is given.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import unnamed.AppSettings;
import unnamed.BindOptions;
import unnamed.TextFormatter;
import unnamed.Book;
import unnamed.PageViewStyleables;

public class DocumentShelfItemView extends RelativeLayout {
    private ImageView coverImageView;
    private FrameLayout volumeLayout;
    private TextView volumeNumberView;
    private ImageView volumeImage;
    /**
     * Read from the shelfImage attribute; it must be non-zero for construction to succeed.
     */
    private int coverImageId;
    private int defaultCoverId;

    public DocumentShelfItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentShelfItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, PageViewStyleables.DocumentShelfItemView);

        // Both ids are reset to 0 so that an attribute missing from XML can be detected after the
        // loop.
        defaultCoverId = 0;
        coverImageId = 0;

        final int count = ta.getIndexCount();
        try {
            for (int i = 0; i < count; ++i) {
                final int attr = ta.getIndex(i);
                switch (attr) {
                    case R.styleable.DocumentShelfItemView_shelfDefaultCover:
                        defaultCoverId = ta.getResourceId(attr, 0);
                        break;
                    case R.styleable.DocumentShelfItemView_shelfImage:
                        coverImageId = ta.getResourceId(attr, 0);
                        break;
                }
            }

            // Throws NullPointerException during construction if either attribute is absent or
            // resolves to 0, so inflating a layout without them fails; the finally block still
            // recycles the array.
            if (defaultCoverId == 0 || coverImageId == 0) {
                throw new NullPointerException("mDefaultCoverImageId or mCoverImageId attributes of " + DocumentShelfItemView.class + " are not defined!");
            }
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverImageView = findViewById(R.id.cover_image);

        volumeLayout = findViewById(R.id.cover_vol_layout);
        volumeImage = findViewById(R.id.cover_volume_image);
        volumeNumberView = findViewById(R.id.cover_volume_number);
        volumeNumberView.setTypeface(AppSettings.getInstance().getBodyTypeface());
    }

    /**
     * The options argument is ignored, and a null item leaves the cell unchanged.
     */
    public void bind(Book item, BindOptions ignoredOptions) {
        if (item != null) {
            setCoverImage(item.getCoverImage());
            // Queries the library database on every bind; a series with 4 documents shows a "4"
            // badge, while a count of 1 or less hides the badge but keeps its space.
            final int count = SQLiteLibraryService.getInstance().getSeriesInfo(item.getId()).getDocumentCount();
            if (count > 1) {
                volumeLayout.setVisibility(VISIBLE);
                volumeNumberView.setText(TextFormatter.localizeDigits(Integer.toString(count), TextFormatter.DEFAULT_NUMERALS));
            } else {
                volumeLayout.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A null bitmap shows defaultCoverId, and before onFinishInflate has set coverImageView the
     * call does nothing.
     */
    public void setCoverImage(Bitmap coverImage) {
        if (coverImageView != null && coverImage != null) {
            coverImageView.setImageBitmap(coverImage);
        } else if (coverImageView != null) {
            coverImageView.setImageResource(defaultCoverId);
        }
    }

}
