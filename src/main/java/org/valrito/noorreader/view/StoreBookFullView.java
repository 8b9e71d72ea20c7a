/*
 * Shows the full store page of one book: a planar view that gets the whole BookDetails, and below
 * it a container of related-book sections. Each bind clears the container and then adds the
 * author, owner and others-also-download sections in that order. A section is skipped when its
 * book array is null or empty. Every added section is a StoreRelatedBookView followed by a spacer.
 * Tapping a book opens BookDetailActivity, and tapping a section's more link opens SeriesActivity
 * for that section.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.valrito.noorreader.R;
import org.valrito.noorreader.activity.BookDetailActivity;
import org.valrito.noorreader.activity.SeriesActivity;
import org.valrito.noorreader.activity.StoreActivity;

import unnamed.BindCallback;
import unnamed.Bindable;
import unnamed.BookDetails;
import unnamed.Contributor;
import unnamed.RelatedBookItem;

public class StoreBookFullView extends RelativeLayout implements Bindable<BookDetails> {
    /**
     * Kept from construction and used to build sections, read strings and start SeriesActivity.
     */
    private Context context;
    private BookDetails item;
    private StoreItemPlanarView planarView;
    private LinearLayout relatedBooksContainer;

    public StoreBookFullView(Context context) {
        super(context);
        init(context);
    }

    public StoreBookFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreBookFullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        context = ctx;
        // Inflating with this view as root adds the layout as its children, so the lookups below
        // must come after it.
        View.inflate(context, R.layout.store_book_full_layout, this);
        planarView = (StoreItemPlanarView) findViewById(R.id.item_planar_view);
        relatedBooksContainer = (LinearLayout) findViewById(R.id.related_books_container);
    }

    @Override
    public void setItemData(BookDetails item) {
        bind(item, null);
    }

    @Override
    public void bind(BookDetails model, BindCallback callback) {
        if (model != null) {
            item = model;
            // The planar view may be missing from the layout, so it is only given data when it was
            // found.
            if (planarView != null)
                planarView.setItemData(item);
            // Sections are appended to the container; ones added by an earlier bind are
            // removed first.
            relatedBooksContainer.removeAllViews();
            addAuthorSection();
            addOwnerSection();
            addOthersAlsoDownloadSection();
        }
    }


    private void addOthersAlsoDownloadSection() {
        // This section has an empty title and uses this book's own id as the series id.
        addRelatedSection(item.getOthersDownloadBooks(), "",
                context.getString(R.string.others_also_download), item.getId(),
                StoreActivity.Category.OTHERS_DOWNLOAD);
    }

    private void addOwnerSection() {
        RelatedBookItem[] owenerBooks = item.getOwnerBooks();
        Contributor owner = item.getOwner();
        // With no owner the whole owner section is skipped, even when owner books exist.
        if (owner != null) {
            addRelatedSection(owenerBooks, owner.getName(),
                    context.getString(R.string.owner_other_books), owner.getId(),
                    StoreActivity.Category.COLLECTION);
        }
    }

    private void addAuthorSection() {
        RelatedBookItem[] authorBooks = item.getAuthorBooks();
        // getAuthor() must not return null here, because its name and id are read without a check.
        Contributor author = item.getAuthor();
        addRelatedSection(authorBooks, author.getName(),
                context.getString(R.string.author_other_books), author.getId(),
                StoreActivity.Category.AUTHOR);
    }

    private void addRelatedSection(final RelatedBookItem[] books, final String title,
                                   String sectionTitle, final String seriesId,
                                   final StoreActivity.Category category) {
        // A null or empty book array adds nothing, not even a spacer.
        if (null != books && books.length > 0) {
            StoreRelatedBookView relatedBookView = new StoreRelatedBookView(context);
            relatedBookView.setRelatedBookListener(new StoreRelatedBookView.RelatedBookListener() {
                @Override
                public void onMoreClick() {
                    if (item != null) {
                        openSeries(title, seriesId, category);
                    }
                }

                @Override
                public void onBookClick(int index) {
                    // The index reported by the related-book view indexes the same array that was
                    // passed to setRelatedBooks, so the two must stay in step.
                    openBookDetail(books[index].getNdsId());
                }
            });
            relatedBookView.setTitle(sectionTitle);
            relatedBookView.setRelatedBooks(books);
            relatedBooksContainer.addView(relatedBookView);
            relatedBooksContainer.addView(createSpacer());
        }
    }

    private View createSpacer() {
        LinearLayout spacer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 80);
        spacer.setLayoutParams(params);
        return spacer;
    }

    private void openBookDetail(String ndsId) {
        // Failures, such as no activity being able to handle the intent, are printed and
        // swallowed, and the user stays on this page.
        try {
            Context context = getContext();
            Intent bookDetailIntent = new Intent(context, BookDetailActivity.class)
                    .putExtra("ndsid", ndsId);
            context.startActivity(bookDetailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSeries(String title, String seriesId, StoreActivity.Category category) {
        Intent seriesIntent = new Intent(context, SeriesActivity.class);
        // The category enum is sent as a Serializable extra, along with the title and id strings.
        seriesIntent.putExtra("title", title)
                .putExtra("series_id", seriesId).putExtra("category", category);
        context.startActivity(seriesIntent);
    }
}
