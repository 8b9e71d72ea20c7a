package org.valrito.noorreader.store.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import java.io.File;

import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.nbkfileexplorer.NBKFileExplorerActivity;
import org.valrito.noorreader.store.StoreService;

import unnamed.AuthorViewHolder;
import unnamed.BaseViewHolder;
import unnamed.BookProduct;
import unnamed.BookSeries;
import unnamed.BookSeriesViewHolder;
import unnamed.BookViewHolder;
import unnamed.DialogHelper;
import unnamed.OwnerInfo;
import unnamed.PackageViewHolder;
import unnamed.SeriesViewHolder;
import unnamed.SubjectInfo;
import unnamed.ViewHolderFactory;

/**
 * Helper methods which are used in the store package classes
 *
 */
public abstract class StoreViewHelper {
    /**
     * Show import confirmation dialog
     *
     * @param context the appContext
     */
    public static void showImportDialog(Context context) {
        // One listener serves both buttons and branches on which button was pressed.
        DialogInterface.OnClickListener clickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        // If the explorer is already on the back stack, CLEAR_TOP removes the
                        // activities above it instead of stacking a second copy.
                        Intent intent = new Intent(context, NBKFileExplorerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }

                    // The dialog is dismissed whether or not the explorer could be started,
                    // because any exception from startActivity is swallowed above.
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        // The title is left empty, so only the confirmation message is shown.
        DialogHelper.showConfirmDialog(context, "", context.getString(R.string.import_dialog_confirm), clickListener, clickListener);
    }

    /**
     * Check if document contains pbk file
     *
     * @param documentId the document id to check
     * @return true if pbk file exists on storage
     */
    public static boolean hasPbkFile(String documentId) {
        // Any failure while resolving the path counts as "no PBK file", so callers never see an
        // exception from this check.
        try {
            return new File(LibraryDataProvider.getInstance().getDocumentPath(documentId, DocFormat.PBK)).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Add is to inflate card views in store for inner(real) cotent w/out need to create a cardview layout
     * @param context context
     * @param resId reference id to inner's card
     * @return made card
     */
    public static CardView inflateCardView(Context context, int resId, ViewGroup parent){
        LayoutInflater inflater=LayoutInflater.from(context)  ;
        // The card is inflated with attachToRoot false so it gets the parent's layout params
        // without being added; the caller's adapter attaches it later.
        CardView cardView = (CardView) inflater.inflate(R.layout.card_view, parent, false);
        // The inner layout is attached straight into the card, so the returned card already holds
        // the real content.
        inflater.inflate(resId,cardView,true);
        return cardView;
    }

    /**
     * the method is used to globaly specify whether a series is in the subscription context or not
     * it can be set by using a style.
     * @return result
     */
    public static boolean isInSubscription(Context context) {
        int[] attrs = new int[]{R.attr.isInSubscription};
        // The value comes from the current theme, so a style can switch subscription mode for
        // every screen that uses it.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        try {
            // A theme that does not define the attribute yields false.
            return typedArray.getBoolean(0, false);
        } catch (Exception ignored) {
        } finally {
            // The array is recycled in finally, so it is released even on the early return above.
            typedArray.recycle();
        }

        return false;
    }

   public static void openSeriesActivity(Context context,OwnerInfo series){
        // A null series is ignored and no activity starts.
        if(series==null) {
            return;
        }

       // The category is always AUTHOR, whatever kind of series is passed in.
       context.startActivity(new Intent(context, SeriesActivity.class)
               .putExtra("title", series.getTitle())
               .putExtra("category", SeriesActivity.SeriesMaster.AUTHOR)
               .putExtra("master_id", series.getId())
               .putExtra("in_subscription",isInSubscription(context)));
    }


    /**
     * Create Book's detail activity intent and start it
     * @param context context
     * @param seriesId book's id to show in detail page
     */
    public static void openBookDetailActivity(int requestCode, Context context, String seriesId) {
        // The id is passed under "series_id", which the detail activity reads.
        context.startActivity(new Intent(context, BookDetailActivity.class)
                .putExtra("series_id", seriesId)
                .addFlags(requestCode)
        );
    }
    /**
     * View holder factory for store items.
     * the view user assumed to be <b>Grid</b>
     *
     */
    public static final class StoreGridViewFactory implements ViewHolderFactory<BookViewHolder, BookSeries> {
        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.store_grid_item_layout, parent, false);
            // These holders always use GRID card mode, which matches the grid item layout.
            return new BookViewHolder(view, Configuration.CardViewMode.GRID);
        }
    }


    /**
     * Constructs new card for each collection in general book store
     */
    public final static class StoreCollectionViewFactory implements ViewHolderFactory<SeriesViewHolder,OwnerInfo>{

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Collection items reuse the shared card wrapper rather than a dedicated card layout.
            CardView cardView=StoreViewHelper.inflateCardView(context,R.layout.store_collection_list_item_layout,parent)  ;
            return new SeriesViewHolder(cardView);

        }

    }
    /**
     * View holder factory for store items.
     * the view user assumed to be <b>author</b>
     *
     */
    public final static class StoreAuthorViewFactory implements ViewHolderFactory<AuthorViewHolder, OwnerInfo> {
        public String logTag;
        public StoreAuthorViewFactory() {
            logTag="AuthorViewFactory";
        }

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.author_list_item_layout, parent, false);
            // Each author item view is tagged with this factory's log tag, stored under
            // R.id.log_tag.
            view.setTag(R.id.log_tag,logTag);
            final AuthorViewHolder holder = new AuthorViewHolder(view);
            // Author holders start with no listener; the caller must set one for clicks to be
            // handled.
            holder.listener=null;
            return holder;
        }
    }



    /**
     * View holder factory for store items.
     * the view user assumed to be <b>package</b>
     *
     */
    public final static class StorePackageViewFactory implements ViewHolderFactory<PackageViewHolder,BookProduct>{

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            CardView cardView=inflateCardView(context,R.layout.package_list_item_layout,parent);
            return new PackageViewHolder(cardView);
        }


    }



    /**
     * View holder factory for store items.
     * the view user assumed to be <b>categories</b>
     *
     */
    public final static class StoreSubjectViewFactory implements ViewHolderFactory<BookSeriesViewHolder, SubjectInfo> {
        public StoreService.StoreLanguage language;
        public BookSeriesViewHolder.SeriesListener itemListener;

        public  StoreSubjectViewFactory(){
            // Without a language, views are tagged UNKNOWN and holders keep their default
            // listener.
            language= StoreService.StoreLanguage.UNKNOWN;
        }

        public StoreSubjectViewFactory(StoreService.StoreLanguage storeLanguage, BookSeriesViewHolder.SeriesListener listener) {
            this.language=storeLanguage;
            this.itemListener=listener;
        }

        @Override
        public final BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.subject_list_item_layout, parent, false);
            // The store language travels with the view as a tag under R.id.lang, so the holder can
            // read it later.
            view.setTag(R.id.lang, language);
            BookSeriesViewHolder holder=new BookSeriesViewHolder(view);
            // A null listener leaves the holder's own default in place rather than overwriting it.
            if(itemListener!=null){
                holder.listener=itemListener;
            }
            return holder ;
        }

    }



}
