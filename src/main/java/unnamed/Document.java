package unnamed;

import java.util.List;

import org.valrito.sqlite.dom.TocEntry;

/**
 * An opened document: its metadata, pages, table of contents and text.
 */
public interface Document {

    DocumentInfo getDocumentInfo();

    int getPageCount();

    /** Whether the document carries its full text, not a sample. */
    boolean isFullText();

    /** The root of the table of contents. */
    TocEntry getTOC();

    /** The table of contents as a flat list, in order. */
    List<TocEntry> getTOCList();

    List<Page> getPages();

    /** The page of the given number, or null. */
    Page getPage(int number);

    /** The whole text of one story of the document. */
    Range getStoryRange(StoryType storyType, String storyName);

    /** The main text. */
    Range getContent();
}
