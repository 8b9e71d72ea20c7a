/*
 * A list row that shows a book's title, author, cover and, for books with more than one document,
 * a volume-count badge. onFinishInflate looks up the child views and applies the app's fonts, and
 * bind then fills them from a Book. It runs title and author through the callback's decorate when
 * one is given. Because the child fields are set only in onFinishInflate, bind must not run before
 * inflation has finished.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.Book;
import unnamed.FontType;
import unnamed.Bindable;
import org.valrito.noorreader.app.Configuration;
import unnamed.TextFormatter;
import unnamed.PageViewStyleables;
import unnamed.BindCallback;
import unnamed.ViewBinder;
import unnamed.ViewUtils;

public class DocumentListItemView extends RelativeLayout implements Bindable<Book> {
    private TextView titleView;
    private TextView authorView;
    private ImageView coverImageView;
    private FrameLayout volumeLayout;
    private TextView volumeNumberView;
    private ImageView volumeImage;
    /**
     * Resource id read from the shelfDefaultCover attribute, and 0 when the attribute is absent;
     * it is handed to ViewBinder with the cover bitmap.
     */
    private int defaultCoverId;
    /**
     * Binds with no callback, so the title and author are shown undecorated.
     */
    public void setItemData(Book item) {
        bind(item, null);
    }

    public DocumentListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, PageViewStyleables.DocumentListItemView);

        defaultCoverId = ta.getResourceId(R.styleable.DocumentListItemView_shelfDefaultCover, 0);

        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.title);
        authorView = findViewById(R.id.author);
        coverImageView = findViewById(R.id.cover_image);
        titleView.setTypeface(AppSettings.getInstance().getFont(FontType.LIST_ITEM_BOLD));
        authorView.setTypeface(AppSettings.getInstance().getBodyTypeface());
        volumeLayout = findViewById(R.id.cover_vol_layout);
        volumeImage = findViewById(R.id.cover_volume_image);
        volumeNumberView = findViewById(R.id.cover_volume_number);
        // For a right-to-left language, the title and author are aligned to the right.
        if (Configuration.getInstance().getLanguage().isRtlContext()) {
            titleView.setGravity(Gravity.RIGHT);
            authorView.setGravity(Gravity.RIGHT);
        }
        volumeNumberView.setTypeface(AppSettings.getInstance().getBodyTypeface());
    }

    @Override
    public void bind(Book item, BindCallback pattern) {
        // A null item leaves every child unchanged, so the row keeps showing whatever it was bound
        // to before.
        if (item != null) {
            item.getTitle();
            CharSequence text = item.getTitle();
            setTitle(pattern != null ? pattern.decorate(text) : text);

            // The book must have a main creator, because its name is read without a null check.
            CharSequence authorName = item.getMainCreator().getName();
            setAuthor(pattern != null ? pattern.decorate(authorName) : authorName);

            setCoverImage(item.getCoverImage());

            final int count = item.getDocumentCount();
            // The badge appears only for multi-document books, with its digits localized; for
            // example, a count of 3 shows as "3" in DEFAULT_NUMERALS, while 0 or 1 makes the badge
            // INVISIBLE, so it still keeps its space in the layout.
            if (count > 1) {
                volumeLayout.setVisibility(VISIBLE);
                volumeNumberView.setText(TextFormatter.localizeDigits(Integer.toString(count), TextFormatter.DEFAULT_NUMERALS));
            } else {
                volumeLayout.setVisibility(INVISIBLE);
            }
        }
    }

    public void setTitle(CharSequence titleText) {
        ViewUtils.setTextOrHide(titleView, titleText, INVISIBLE);
    }

    public void setAuthor(CharSequence authorText) {
        ViewUtils.setTextOrHide(authorView, authorText, INVISIBLE);
    }

    public void setCoverImage(Bitmap coverImage) {
        ViewBinder.setImage(coverImageView, coverImage, defaultCoverId);
    }

    public void setRating(int ratingValue) {
    }
}
