/*
 * Opens a SQLite book document, throwing IllegalStateException if it won't open, and takes the
 * main context's items as rows. getItem parses a row's XML range with the StoryParser on first
 * request, passing the direction chosen from the language. It keeps the latest 30 results in an
 * LRU cache keyed by position. findPosition and getTocEntries map serial numbers and contents
 * entries to rows by linear search.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.TocNode;
import org.valrito.nbk.domain.sqliteimp.SQLiteDocument;
import org.valrito.util.Language;

/**
 * An about-the-book or about-the-author database (a book database with plain text) shown one
 * main-text item per row; rows are parsed when first shown.
 */
public final class BiblioDocument implements DocumentAdapter<CharSequence> {
    public final SQLiteDocument document;
    public final StoryParser parser;
    public final SortDirection direction;
    public final List<DocItem> items;
    public final LruCache<Integer, CharSequence> texts = new LruCache<Integer, CharSequence>(30);

    public BiblioDocument(Context context, String path, Language language, StoryParser parser) {
        this.document = new SQLiteDocument(context, path);
        this.parser = parser;
        // Right-to-left languages map to DESCENDING, which isRightToLeft reads back.
        this.direction = language.isRtlContext() ? SortDirection.DESCENDING : SortDirection.ASCENDING;
        if (!document.open()) {
            throw new IllegalStateException("can't open " + path);
        }
        items = new ArrayList<DocItem>(document.getMainContext().getItems());
    }

    public boolean isRightToLeft() {
        return direction == SortDirection.DESCENDING;
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Synchronized so the cache check and the put act as one step, and concurrent callers don't
     * parse the same row twice.
     */
    public synchronized CharSequence getItem(int position) {
        CharSequence text = texts.get(position);
        if (text == null) {
            text = parser.parseStory(items.get(position).getRange().getXml(), direction, null);
            texts.put(position, text);
        }
        return text;
    }

    /**
     * The row of the item with the given serial number, or -1.
     */
    public int findPosition(int itemSerialNo) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSerialNo() == itemSerialNo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The headings in reading order, children after their parent.
     */
    public List<TocEntry> getTocEntries() {
        List<TocEntry> entries = new ArrayList<TocEntry>();
        addEntries(document.getTOCList(), entries);
        return entries;
    }

    private void addEntries(List<TocNode> nodes, List<TocEntry> entries) {
        for (TocNode node : nodes) {
            // Without an item_no parameter itemNo is null, equals never matches, and the entry
            // gets position -1.
            String itemNo = Uri.parse(node.getReference()).getQueryParameter("item_no");
            int position = -1;
            // The loop stops at the first row whose item number equals itemNo.
            for (int i = 0; i < items.size() && position < 0; i++) {
                if (items.get(i).getItemNo().equals(itemNo)) {
                    position = i;
                }
            }
            entries.add(new TocEntry(node.getTitle(), node.getLevelNo(), position));
            // Children follow their parent depth first, so a tree A(B, C), D yields A, B, C, D.
            addEntries(node.children(), entries);
        }
    }
}
