/*
 * Shows a checkable row for a string-keyed group of library items, using only the first item's
 * imported file. The title comes from the file's metadata (the series title for more than one
 * volume), along with the main author, the price or purchased text, and a cover loaded from the
 * file path. Each metadata read is wrapped on its own, so a failure leaves just that field unset,
 * and a missing title shows the damaged text and disables the checkbox. Checkable calls are
 * forwarded to the select box, so list selection drives it.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.StoreBookItem;
import unnamed.BookMetadata;
import unnamed.CoverDisplayOptions;
import unnamed.CoverLoader;
import unnamed.ImportedFile;
import unnamed.LibraryItem;
import unnamed.StringUtils2;
import unnamed.TitleFormat;
import unnamed.TextFormatter;
import unnamed.ViewUtils;

public class NBKFileItemView extends RelativeLayout implements Checkable, Bindable<Map.Entry<String, List<LibraryItem>>> {

    TextView authorView;
    TextView titleView;
    TextView priceView;
    CheckBox selectBox;

    ImageView coverView;

    private static final CoverDisplayOptions coverOptions =
            new CoverDisplayOptions.Builder()
                    .defaultImage(R.drawable.no_cover)
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .build();


    @Override
    public void setItemData(final Object itemData) {
        // Only the cast to Map.Entry is checked at run time. Its generic types are not, so a wrong
        // element type fails later, in getImportFile.
        setItemData((Map.Entry<String, List<LibraryItem>>) itemData);
    }

    public NBKFileItemView(Context context) {
        super(context);
    }

    public NBKFileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.authorView = (TextView) findViewById(R.id.author);
        this.titleView = (TextView) findViewById(R.id.title);
        this.priceView = (TextView) findViewById(R.id.price);
        this.selectBox = (CheckBox) findViewById(R.id.select);
        this.coverView = (ImageView) findViewById(R.id.cover_image);

        // Right-aligns the title and author in every layout direction, with no RTL check.
        titleView.setGravity(Gravity.RIGHT);
        authorView.setGravity(Gravity.RIGHT);

        ViewUtils.applyFont(authorView);
        ViewUtils.applyFont(titleView);
        ViewUtils.applyFont(priceView);
    }

    public void setItemData(Map.Entry<String, List<LibraryItem>> group) {
        // Only the first item of the group is shown; an empty list throws when get(0) is called.
        setImportFile(group.getValue().get(0).getImportFile());
    }

    @Override
    public void bind(Map.Entry<String, List<LibraryItem>> group, BindCallback callback) {
        setItemData(group);
    }

    /**
     * Metadata is read separately for each field, so an exception in one leaves only that value
     * null.
     */
    public synchronized void setImportFile(ImportedFile importFile) {
        BookMetadata metadata = null;
        try {
            metadata = importFile.getContainer().getMetadata();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String author = null;
        try {
            author = importFile.getContainer().getMetadata().getMainCreator().getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = null;
        try {
            path = importFile.getContainer().getFile().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = null;

        // The price is set only when metadata was read; otherwise priceView keeps whatever the
        // recycled row showed before.
        if (metadata != null) {
            try {
                // A series with more than one volume shows the short series title; otherwise the
                // book's own short title is shown. Debug mode then appends the series id.
                if (metadata.getSeriesInfo().getVolumeCount() > 1) {
                    title = metadata.getSeriesInfo().getTitle(TitleFormat.SHORT);
                } else {
                    title = metadata.getTitle(TitleFormat.SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (title != null && Configuration.getInstance().isDebugMode()) {
                    title += " - " + metadata.getSeriesInfo().getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (importFile.isFree()) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                if (importFile.isPurchased()) {
                    priceView.setText(getResources().getString(R.string.book_is_purchased));
                } else {
                    // The price is divided by 10 before formatting, so 1500 becomes 150.
                    priceView.setText(TextFormatter.format(StoreBookItem.formatPrice("", importFile.getPrice() / 10, true, false), TextFormatter.DEFAULT_STYLE));
                }
            }
        }

        setDocumentTitle(title);
        setAuthorName(author);
        if (path != null)
            CoverLoader.getInstance().display("mbk://" + path,
                    coverView,
                    coverOptions);
    }

    /**
     * Shows the given title. An empty title marks the book as damaged and
     * disables its selection.
     */
    private void setDocumentTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setVisibility(VISIBLE);

            // title must be a String or null here, as setImportFile passes; any other CharSequence
            // would fail the cast. A valid title re-enables the box without changing its checked
            // state.
            if (StringUtils2.isEmpty((CharSequence) (String) title)) {
                titleView.setText(R.string.book_damaged);
                selectBox.setEnabled(false);
                selectBox.setChecked(false);
            } else {
                titleView.setText(TextFormatter.format(title.toString(), TextFormatter.DEFAULT_STYLE));
                selectBox.setEnabled(true);
            }
        }
    }

    /**
     * A null or empty name hides the author with GONE.
     */
    private void setAuthorName(CharSequence name) {
        if (authorView != null) {
            authorView.setText(name);
            authorView.setVisibility(name != null && name.length() > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (selectBox != null) {
            selectBox.setChecked(checked);
        }

    }

    @Override
    public boolean isChecked() {
        // A row without a select box always reports itself as unchecked.
        return selectBox != null && selectBox.isChecked();
    }

    @Override
    public void toggle() {
        if (selectBox != null) {
            selectBox.toggle();
        }
    }

}
