/*
 * Describes a span of one Story by a start item and offset and an end item and offset. It answers
 * position tests, lists the items, pages, paragraphs, notes, links and images it covers, and can
 * move either end.
 */
package org.valrito.nbk.domain;

import java.util.List;

/**
 * A range in a {@link Story} of a {@link Document}, from a start item and
 * offset to an end item and offset.
 */
public interface Range {

	public int compareToEnd(DocItem docItem, int offset);

	public int compareToStart(DocItem docItem, int offset);

	public Section getStartSection();

	/**
	 * A position is always passed as a pair of item and offset, as in the compare methods above.
	 */
	public boolean contains(DocItem docItem, int offset);

	public boolean containsRange(Range ran);

	public DocItem getEndItem();

	public int getEndOffset();
	
	public Page getEndPage();
	
	public List<Endnote> getEndnotes();

	public List<Footnote> getFootnotes();

	public List<Hyperlink> getHyperlinks();

	public List<Image> getImages();
	
	public DocItem getItem(int itemSequenceNo);
	
	public List<DocItem> getItems();

	public List<Page> getPages();
	
	public List<Paragraph> getParagraphs();
	
	public String getPlainText();

	public DocItem getStartItem();

	public int getStartOffset();
	
	public Page getStartPage();

	public TocNode getStartToc();

	public Story getStory();

	public String getXml();

	public boolean isEmpty();

	public boolean isEqual(Range range);

	/**
	 * Positions are only ordered within one story, as DocItemComparator shows, so this check
	 * matters before comparing two ranges.
	 */
	public boolean isInSameStory(Range range);

	public boolean isOverlappedBy(Range range);

	/**
	 * moveEnd and moveStart come in pairs: one takes only a count, the other a TextUnit that sets
	 * what one step of the count is.
	 */
	public int moveEnd(int count);

	public int moveEnd(TextUnit unit, int count);
	
	public int moveStart(int count);
	
	public int moveStart(TextUnit unit, int count);
	
}
