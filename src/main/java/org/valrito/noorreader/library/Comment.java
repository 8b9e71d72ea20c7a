/*
 * ORMLite entity stored in table Comment that records a highlighted text range of a document, with
 * optional note text and a highlight color. The start is a section, page and offset, and the end
 * is a page and offset. The color is stored as the enum constant's name (ENUM_STRING), so renaming
 * a constant leaves existing rows unreadable as that color. Equality and hashing use only the id.
 */
package org.valrito.noorreader.library;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.valrito.nbk.domain.sqliteimp.BaseDaoEnabledEx;

@DatabaseTable(tableName = "Comment")
public class Comment extends BaseDaoEnabledEx<Comment, Long> {

    public static enum Color {YELLOW("#FFF68F"), GREEN("#B3EE3A"), PINK("#FF69B4"), ORANGE("#FFC125"), BLUE("#87CEFA");
        /**
         * The initializer is overwritten by the constructor, because every constant passes its own
         * hex string.
         */
        private String value = "#B3EE3A";

        private Color(String value) {
            this.value = value;
        }

        /**
         * Also the field default for new comments, so a comment without a chosen color is GREEN.
         */
        public static Color getDefaultColor() {
            return GREEN;
        }

        public static String getValue(Color color) {
            return color.getValue();
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * allowGeneratedIdInsert lets an insert keep a nonzero id already set on the object instead of
     * generating one.
     */
    @DatabaseField(columnName = "Id", generatedId = true, allowGeneratedIdInsert = true)
    private long commentId;

    @DatabaseField(columnName = "DocumentId")
    private String documentId;

    @DatabaseField(columnName = "StartSection")
    private String startSection;

    @DatabaseField(columnName = "StartPage")
    private String startPage;

    @DatabaseField(columnName = "StartOffset")
    private int startOffset;

    @DatabaseField(columnName = "EndPage")
    private String endPage;

    @DatabaseField(columnName = "EndOffset")
    private int endOffset;

    @DatabaseField(columnName = "Text")
    private String text;

    @DatabaseField(columnName = "Comment")
    private String comment;

    @DatabaseField(columnName = "Color", dataType = DataType.ENUM_STRING)
    private Color color = Color.getDefaultColor();


    /**
     * Boxes the primitive field, so unsaved comments all report id 0.
     */
    public Long getId() {
        return commentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getStartSection() {
        return startSection;
    }

    public String getStartPage() {
        return startPage;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public String getEndPage() {
        return endPage;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public boolean equals(Object o) {
        // Compares boxed ids by value, so two unsaved comments with id 0 are equal.
        return o instanceof Comment && ((Comment) o).getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
