/*
 * Holds a document's settings, history, bookmarks and annotations along with its file and its
 * dirty and loaded flags; a new state starts with fresh stores and loaded set to false.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public final class DocumentState implements Cloneable
{
    public AnnotationStore annotations;
    public BookmarkStore bookmarks;
    public boolean dirty;
    public File file;
    public DocumentHistory history;
    public boolean loaded;
    public ItemRegistry settings;
    
    public DocumentState() {
        new ArrayList<>();
        new ArrayList<>();
        new ConstraintList();
        this.settings = new ItemRegistry();
        this.history = new DocumentHistory();
        this.bookmarks = new BookmarkStore();
        this.annotations = new AnnotationStore();
        this.loaded = false;
    }
    
    /**
     * Object.clone makes a shallow copy, so the clone shares the same stores and File with the
     * original.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
