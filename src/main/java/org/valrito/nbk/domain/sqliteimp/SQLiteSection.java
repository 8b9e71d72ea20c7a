/*
 * Maps Section rows through ORMLite into a tree linked by ParentId. getTopPart climbs parent links
 * to the root, and getSectionNo finds that root's position among the document's parts. Child
 * lists, lookups by title or type, and story ranges are queried again on every call. Equality
 * combines connection source and id, so list indexOf calls match sections loaded by separate
 * queries.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.SectionType;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.utils.OrmliteUtils;

import unnamed.ReadOnlyListView;

@DatabaseTable(tableName = "Section")
class SQLiteSection extends BaseDaoEnabledEx<SQLiteSection, Integer> implements
        Section {
    public static final String PROPERTY_ID = "Id";
    public static final String PROPERTY_TYPE = "Type";
    public static final String PROPERTY_PARENT = "ParentId";
    public static final String PROPERTY_TITLE = "Title";

    @DatabaseField(columnName = PROPERTY_ID, id = true)
    private int id;
    @DatabaseField(columnName = PROPERTY_TYPE, dataType = DataType.ENUM_STRING)
    private SectionType type;
    /**
     * Foreign parent with only its id filled in until getParent refreshes it.
     */
    @DatabaseField(columnName = PROPERTY_PARENT, foreign = true)
    private SQLiteSection parent;
    @DatabaseField(columnName = PROPERTY_TITLE)
    private String title;

    public SQLiteSection() {

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SQLiteSection) {
            SQLiteSection sec = (SQLiteSection) o;
            // Sections from different connection sources never match, even with equal ids.
            return OrmliteUtils.isOfSameConnection(this, sec) && this.id == sec.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public Section getParent() {
        try {
            parent.refreshOnce();
        } catch (Exception e) {
            // a top-level section has no parent
        }
        return parent;
    }

    /**
     * Spans offset 0 of the first item to the end of the last item, in the order the query returns
     * them. An empty result gives the empty range.
     */
    @Override
    public Range getRange(Story story) {

        try {
            // This section's doc items in the given story; "SectionId" and "StoryId" are DocItem
            // column names.
            final List<SQLiteDocItem> items = DaoManager.createDao(
                    getDao().getConnectionSource(), SQLiteDocItem.class)
                    .queryBuilder().where()
                    .eq("SectionId", this).and()
                    .eq("StoryId", story).query();
            if (items.isEmpty()) {
                return SQLiteRange.CreateEmptyRange();
            }
            items.get(0).getRange();
            SQLiteDocItem firstItem = items.get(0);
            // Example: items 7, 8 and 9 returned in that order give a range from offset 0 of item
            // 7 to the end offset of item 9's own range.
            SQLiteDocItem lastItem = items.get(items.size() - 1);
            return new SQLiteRange(firstItem, 0, lastItem, lastItem.getRange()
                    .getEndOffset());
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return SQLiteRange.CreateEmptyRange();
    }

    @Override
    public int getSectionNo() {
        // Numbers the section by its top part, so every section under one part gets the same
        // number.
        final Section section = getTopPart();
        final SQLiteDocument doc = SQLiteDocument.getDocument(getDao()
                .getConnectionSource());
        final List<Section> parts = doc.getParts();
        try {
            // indexOf gives -1 when the top part is not among the parts, which yields 0; the catch
            // returns 1 only if the lookup throws. Example: a top part third in the list gives 3.
            return parts.indexOf(section) + 1;
        } catch (Exception e) {
            return 1;
        }
    }

    @Override
    public Section getSubSectionAt(int index) {
        final List<Section> children = subSections();
        // An index past the end gives null instead of an exception.
        return index < children.size() ? children.get(index) : null;
    }

    @Override
    public Section getSubSectionByTitle(String title) {
        try {
            // First child with exactly this title; with several matches the query's row order
            // decides.
            return getDao().queryBuilder().where()
                    .eq(PROPERTY_PARENT, id).and()
                    .eq(PROPERTY_TITLE, title).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Section getSubSectionByType(SectionType type) {
        try {
            // The type is stored as the enum's name (ENUM_STRING), so the filter compares against
            // type.name().
            return getDao().queryBuilder().where()
                    .eq(PROPERTY_PARENT, getId())
                    .and()
                    .eq(PROPERTY_TYPE, type.name())
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Section getTopPart() {
        // Follows parent links until one is null; a section without a parent is its own top part.
        Section section = this;
        Section parent = section.getParent();
        while (parent != null) {
            section = parent;
            parent = section.getParent();
        }
        return section;
    }

    @Override
    public int indexOf(Section section) {
        // Re-queries the children on each call and matches them through equals; -1 when the
        // section is not a direct child.
        return subSections().indexOf(section);
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public SectionType getType() {
        return type;
    }

    @Override
    public int subSectionCount() {
        return subSections().size();
    }

    @Override
    public List<Section> subSections() {
        try {
            // Direct children by ParentId, in the query's row order; a failure gives an empty
            // list.
            List<SQLiteSection> children = getDao().queryBuilder().where()
                    .eq(PROPERTY_PARENT, this.id).query();
            return new ReadOnlyListView<Section>(children);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Section>();
    }
}
