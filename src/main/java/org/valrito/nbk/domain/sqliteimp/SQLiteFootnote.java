/*
 * Locates a footnote for a reference id in two ways. getRange finds the inline lfootnote tag with
 * that id in the owning item's text. getReferenceRange looks up the item numbered by the id and
 * returns its range only when that item's story is a footnote story. An empty range is the result
 * when either lookup finds nothing.
 */
package org.valrito.nbk.domain.sqliteimp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Footnote;
import org.valrito.nbk.domain.Range;

import unnamed.StringBuilderFactory;

class SQLiteFootnote implements Footnote {

    private String refId;
    private SQLiteDocItem item;

    public SQLiteFootnote(String refId, SQLiteDocItem item) {
        this.refId = refId;
        this.item = item;
    }

    @Override
    public Range getRange() {
        // DOTALL lets the body span lines, and the lazy .+? ends the match at the first closing
        // lfootnote tag.
        Pattern footnoteTag = Pattern.compile(StringBuilderFactory.create(
                "<lfootnote(\\s*)noteId=\"").append(refId)
                .append("\">(.+?)</lfootnote>")
                .toString(), Pattern.DOTALL);
        Matcher matcher = footnoteTag.matcher(item.getContext());
        if (!matcher.find()) {
            return SQLiteRange.CreateEmptyRange();
        }
        // Start and end both refer to the same item and enclose the whole tag, markup included.
        return new SQLiteRange(item, matcher.start(), item, matcher.end());
    }

    @Override
    public Range getReferenceRange() {
        try {
            // An empty result makes get(0) throw, which the catch turns into an empty range.
            DocItem item = this.item.getDao().queryBuilder().where().eq("ItemNo", refId).query().get(0);
            // Any story reporting isFootnote qualifies, unlike the endnote lookup, which accepts
            // exactly one story.
            if (item.getStory().isFootnote()) {
                return item.getRange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SQLiteRange.CreateEmptyRange();
    }
}
