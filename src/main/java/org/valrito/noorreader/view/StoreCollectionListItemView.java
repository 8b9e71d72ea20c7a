/*
 * Shows one book series row in a store list with a cover image, a title and a book count. The
 * child views and the cover target are set up in onFinishInflate, so the row must be inflated from
 * XML before bind. Each bind with a non-null BookSeries asks StoreService for the cover URL of the
 * series id and passes it to ImageLoader with the shared options. It then sets the localized title
 * and count.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.store.StoreService;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.BookSeries;
import unnamed.CoverDisplayOptions;
import unnamed.CoverImageTarget;
import unnamed.ImageLoader;
import unnamed.LayoutUtils;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class StoreCollectionListItemView extends RelativeLayout implements
        Bindable<BookSeries> {
    private BookSeries item;
    /**
     * Shared by every row: it shows the no_cover drawable as a placeholder and caches loaded
     * covers on disk and in memory.
     */
    private static final CoverDisplayOptions coverOptions = new CoverDisplayOptions.Builder()
            .placeholder(R.drawable.no_cover).cacheOnDisk(true).cacheInMemory(true).build();

    private ImageView coverImage;
    private TextView titleView;
    private TextView bookCountView;
    private CoverImageTarget coverTarget;

    public StoreCollectionListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public StoreCollectionListItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (ImageView) findViewById(R.id.cover_image);
        titleView = (TextView) findViewById(R.id.title);
        bookCountView = (TextView) findViewById(R.id.book_count);
        // Each row has one target, which every later bind of this row reuses.
        coverTarget = new CoverImageTarget(coverImage);
        // Only the title is right-aligned in right-to-left layouts; the count keeps the gravity
        // from its layout.
        if (LayoutUtils.isRightToLeft()) {
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        ViewUtils.applyStyle(titleView, Configuration.UIItem.LIST_ITEM_BOLD);
        ViewUtils.applyStyle(bookCountView);
    }

    @Override
    public void setItemData(BookSeries item) {
        bind(item, null);
    }

    @Override
    public void bind(BookSeries model, BindCallback callback) {
        if (model != null) {
            this.item = model;
            loadCover();
            setTitle(TextFormatter.localize(
                    item.getTitle(), TextFormatter.LOCAL_DIGITS));
            setBookCount(item.getBookCount());
        }
    }

    public void setTitle(CharSequence title) {
        ViewUtils.setText(titleView, title, View.INVISIBLE);
    }

    public void setBookCount(int count) {
        try {
            // The count is not padded here: for 12 the text is the localized "12", then a space
            // and the series string. A missing string resource is caught and printed, and the old
            // text stays.
            String strCount = TextFormatter.localize(
                    Integer.toString(count), TextFormatter.LOCAL_DIGITS
            );
            strCount += " " + getResources().getString(R.string.series);
            ViewUtils.setText(bookCountView, strCount, View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    private void loadCover() {
        String coverUrl = StoreService.getInstance()
                .getCoverUrl(item.getId());
        ImageLoader.getInstance().displayImage(coverUrl, coverTarget,
                coverOptions);
    }

}
