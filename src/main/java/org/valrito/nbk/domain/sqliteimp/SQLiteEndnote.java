/*
 * Locates an endnote for a reference id in two ways. getRange finds the inline lendnote tag
 * carrying that id inside the owning item's text. getReferenceRange looks up the item whose number
 * equals the id and returns that item's range if it belongs to the Endnote story. Both return an
 * empty range when nothing matches.
 */
package org.valrito.nbk.domain.sqliteimp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Endnote;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Story;

import unnamed.StringBuilderFactory;

class SQLiteEndnote implements Endnote {

    private String refId;
    private SQLiteDocItem item;

    public SQLiteEndnote(String refId, SQLiteDocItem item) {
        this.refId = refId;
        this.item = item;
    }

    @Override
    public Range getRange() {
        // DOTALL lets the note body span line breaks, and the lazy .+? stops at the first closing
        // tag, so only this note's element is matched.
        Pattern noteTag = Pattern.compile(StringBuilderFactory.create(
                "<lendnote(\\s*)noteId=\"").append(refId)
                .append("\">(.+?)</lendnote>")
                .toString(), Pattern.DOTALL);
        Matcher matcher = noteTag.matcher(item.getContext());
        if (!matcher.find()) {
            return SQLiteRange.CreateEmptyRange();
        }
        // The range covers the whole tag, from its opening bracket to just past the closing tag,
        // with both offsets in the same item.
        return new SQLiteRange(item, matcher.start(), item, matcher.end());
    }

    @Override
    public Range getReferenceRange() {
        try {
            // get(0) throws when no item has that number; the catch turns that into an empty
            // range.
            DocItem item = this.item.getDao().queryBuilder().where().eq("ItemNo", refId).query().get(0);
            if (item.getStory() == Story.Endnote) {
                return item.getRange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SQLiteRange.CreateEmptyRange();
    }
}
