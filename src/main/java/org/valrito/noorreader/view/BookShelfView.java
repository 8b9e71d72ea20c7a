/*
 * Shows one book's volumes as a shelf: it paints a shelf background behind its children and fills
 * a container with one inflated item per document of the book. dispatchDraw draws a left edge, a
 * repeated tile and a right edge from drawables read out of XML attributes, then lets the children
 * draw on top. setBook rebuilds the volume items; addVolume fetches each volume's BookContext from
 * the app's book service and registers the shared contextObserver on it. observedContexts records
 * those contexts so the observer can be removed on setBook and on detach and added back on attach.
 * The static accessors let the separate click, long-click and menu listener classes reach this
 * view's private state, and onFinishInflate must have run before setBook, which uses
 * shelfContainer.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.bookserivce.BookContext;
import org.valrito.bookserivce.BookContextObserver;
import org.valrito.noorreader.NoorReaderApp;
import org.valrito.noorreader.R;
import org.valrito.sqlite.libraryservice.LibDocumentInfo;
import org.valrito.sqlite.libraryservice.SQLiteLibraryService;

import unnamed.Book;
import unnamed.BookIdUtil;
import unnamed.AppSettings;
import unnamed.BookShelfObserver;
import unnamed.ContextMenuBuilder;
import unnamed.DocumentMenu;
import unnamed.DocumentMenuListener;
import unnamed.FontType;
import unnamed.ShelfLayoutUtil;
import unnamed.StyleableAttrs;
import unnamed.VolumeClickListener;
import unnamed.VolumeLongClickListener;

public class BookShelfView extends LinearLayout {
    private ViewGroup shelfContainer;
    /**
     * Number of volume views this view has inserted at the front of shelfContainer; setBook
     * removes exactly that many from index 0, and only setBook increments it.
     */
    private int itemCount;
    private Book book;
    private BitmapDrawable leftEdgeDrawable;
    private BitmapDrawable tileDrawable;
    private BitmapDrawable rightEdgeDrawable;
    /**
     * One observer instance is shared by every volume's BookContext, so a single unregister call
     * per context detaches it.
     */
    BookContextObserver contextObserver = new BookShelfObserver(this);
    /** The volumes' contexts contextObserver is registered on, so it can be taken off them again. */
    private final List<BookContext> observedContexts = new ArrayList<BookContext>();
    /**
     * Holds only the most recently inflated volume item; each addVolume call overwrites it.
     */
    private View volumeView;
    private Context shelfContext;

    /**
     * Static accessors like this one let the listener classes read private fields without making
     * them public.
     */
    public static Book getBook(BookShelfView view) {
        return view.book;
    }

    public static void openDocumentMenu(BookShelfView view, View anchorView, String filePath) {
        view.showDocumentMenu(anchorView, filePath);
    }

    public static ViewGroup getShelfContainer(BookShelfView view) {
        return view.shelfContainer;
    }

    public static View getVolumeView(BookShelfView view) {
        return view.volumeView;
    }

    public static Context getShelfContext(BookShelfView view) {
        return view.shelfContext;
    }

    public BookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        shelfContext=context;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The switch compares each index against positions 0, 1 and 2 of the GridShelfView
        // styleable array; each resource must be a bitmap drawable or the cast throws
        // ClassCastException, and an attribute whose drawable resolves to null is replaced by an
        // empty BitmapDrawable.
        final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.GridShelfView);
        int count = ta.getIndexCount();
        try {
            for (int i = 0; i < count; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case 0:
                        leftEdgeDrawable = (BitmapDrawable) ta.getDrawable(attr);
                        if (leftEdgeDrawable == null) {
                            leftEdgeDrawable = new BitmapDrawable(getResources());
                        }
                        break;
                    case 1:
                        tileDrawable = (BitmapDrawable) ta.getDrawable(attr);
                        if (tileDrawable == null) {
                            tileDrawable = new BitmapDrawable(getResources());
                        }
                        break;
                    case 2:
                        rightEdgeDrawable = (BitmapDrawable) ta.getDrawable(attr);
                        if (rightEdgeDrawable == null) {
                            rightEdgeDrawable = new BitmapDrawable(getResources());
                        }
                        break;
                }
            }

        } finally {
            // Recycling in finally returns the TypedArray even when a cast above throws.
            ta.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw shelf background
        final int width = getWidth();
        final int height = getHeight();
        int x = 0;

        // Draw left edge
        int pairWhWidth = ShelfLayoutUtil.fitSize(leftEdgeDrawable.getIntrinsicWidth(), leftEdgeDrawable.getIntrinsicHeight(), width, height).first;
        leftEdgeDrawable.setBounds(x, 0, x + pairWhWidth, height);
        leftEdgeDrawable.draw(canvas);
        x += pairWhWidth;

        // Draw tile body
        pairWhWidth = ShelfLayoutUtil.fitSize(tileDrawable.getIntrinsicWidth(), tileDrawable.getIntrinsicHeight(), width, height).first;
        // The condition allows one tile to start at or past the right edge; for example, with
        // width 100, a left edge of 10 and a tile width of 30, tiles start at 10, 40, 70 and 100.
        while (x <= width) {
            tileDrawable.setBounds(x, 0, x + pairWhWidth, height);
            tileDrawable.draw(canvas);
            x += pairWhWidth;
        }

        // Draw right edge
        pairWhWidth = ShelfLayoutUtil.fitSize(rightEdgeDrawable.getIntrinsicWidth(), rightEdgeDrawable.getIntrinsicHeight(), width, height).first;
        // The right edge is anchored to the view's right side and drawn after the tiles, so it
        // covers wherever the last tile ended.
        rightEdgeDrawable.setBounds(width - pairWhWidth, 0, width, height);
        rightEdgeDrawable.draw(canvas);

        // Children are drawn last so the volume items appear on top of the shelf background.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers on every context that onDetachedFromWindow unregistered, so a view that is
        // detached and then reattached still receives updates.
        for (BookContext observed : observedContexts) {
            observed.registerObserver(contextObserver);
        }
    }

    /** The app-wide contexts would otherwise keep this view, and its activity, alive. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (BookContext observed : observedContexts) {
            observed.unregisterObserver(contextObserver);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        shelfContainer = (ViewGroup) findViewById(R.id.tracks_shelf);
    }

    /**
     * Unregisters from the previous book's contexts first, then removes the old volume items and
     * adds one per document of the new book; a null book leaves the shelf empty.
     */
    public void setBook(Book book) {
        for (BookContext observed : observedContexts) {
            observed.unregisterObserver(contextObserver);
        }
        observedContexts.clear();
        this.book = book;
        // Only the itemCount children this view added are removed, so any other children of the
        // container stay in place.
        shelfContainer.removeViews(0, itemCount);
        itemCount = 0;
        if (this.book != null) {
            for (int i = 0; i < book.getDocumentCount(); i++) {
                // Volume numbers are 1-based, and itemCount is incremented after the call because
                // addVolume uses it as the insert position; with three documents the items are
                // added for 1, 2 and 3 at positions 0, 1 and 2.
                addVolume(i + 1);
                itemCount++;
            }
        }

    }

    public void addVolume(int index) {
        // The document id is derived from the book and the 1-based volume index, and the same id
        // is passed to the long-click listener.
        final String currentBookId = BookIdUtil.getDocumentId(book, index);
        final BookContext bookContext = NoorReaderApp.getBookService().getBookContext(currentBookId);
        // Inflated with a null parent, so the layout params are set when addView inserts it into
        // shelfContainer.
        volumeView = LayoutInflater.from(getContext()).inflate(
                R.layout.item_shelf_to_shelf, null);

        TextView volumeNumberText;
        bookContext.registerObserver(contextObserver);
        observedContexts.add(bookContext);
        volumeNumberText = (TextView) volumeView.findViewById(R.id.volume_number);
        volumeNumberText.setTypeface(AppSettings.getInstance().getTypeface(FontType.DEFAULT));
        // The label is the localized "volume" string, a space and the index, for example "Volume
        // 2".
        volumeNumberText.setText(getContext().getString(R.string.volume) + " " + String.valueOf(index));
        ImageView contextIcon = (ImageView) volumeView.findViewById(R.id.context_icon);
        volumeView.setOnClickListener(new VolumeClickListener(this, bookContext, index));
        volumeView.setOnLongClickListener(new VolumeLongClickListener(this, bookContext, currentBookId, index));
        shelfContainer.addView(volumeView, itemCount);
    }

    private void showDocumentMenu(View anchorView, String filePath) {
        // Library information for the file is looked up once here and handed to
        // DocumentMenuListener together with the path, so the selected action works on the
        // document that was long-pressed.
        final LibDocumentInfo docInfo = SQLiteLibraryService.getInstance().getDocumentInfo_2(filePath);
        final DocumentMenu menu = new DocumentMenu(anchorView.getContext());
        MenuInflater inflater = new MenuInflater(anchorView.getContext());
        inflater.inflate(R.menu.document_menu, menu);

        // The inflated document_menu items are shown in three columns, anchored to the pressed
        // view.
        new ContextMenuBuilder(anchorView.getContext())
                .setMenu(menu)
                .setColumns(3)
                .setAnchor(anchorView)
                .show(new DocumentMenuListener(this, docInfo, filePath));
    }
}
