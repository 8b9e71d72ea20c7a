package unnamed;

import org.valrito.nse.common.Document.AbstractDocument;
import org.valrito.nse.common.Document.StringField;
import org.valrito.nse.common.Document.TextField;

/**
 * One item of a book in the library index: the book id (also a facet), item number, story type
 * and the item's text, which searches highlight.
 */
public final class SearchDocument extends AbstractDocument {
    @FieldInfo(fieldName = "doc_id", stored = true)
    public StringField doc_id;
    @FieldInfo(fieldName = "doc_id_facet", facet = true)
    public StringField doc_id_facet;
    @FieldInfo(fieldName = "item_id", stored = true)
    public StringField item_id;
    @FieldInfo(fieldName = "story_type", stored = true)
    public StringField story_type;
    @FieldInfo(fieldName = "content", stored = true, highlight = true, snippetSource = true)
    public TextField content;

    public SearchDocument() throws Exception {
        init();
    }
}
