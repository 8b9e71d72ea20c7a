/*
 * Joins the DocumentInfo metadata with access to content, and nests a factory that builds a
 * Decoder for a given Document instance.
 */
package org.valrito.nbk.domain;

import java.util.List;

import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.utils.Decoder;

/**
 * A document that can be opened and closed, and gives access to its pages,
 * sections, story ranges and table of contents.
 */
public interface Document extends DocumentInfo {

	/**
	 * open, isOpen and close form the lifecycle that the lookups below sit inside.
	 */
	public void close();

	public byte[] getExtraData(String dataId);

	public DocItem getItemByNo(String docItemNo);

	/**
	 * A range is given by the item numbers and offsets of its two ends, the same kind of item
	 * number that getItemByNo accepts.
	 */
	public Range getRange(String startNo, int startOffset, String endNo,
			int endOffset);

	public TocNode getTOC();

	public List<Section> getParts();

	public List<Section> getSections();

	public List<Section> getSections(String name, SectionType type);

	public Page getPage(Section section, String pageNo);

	public Page getPageByPosition(int position);

	public List<Page> getPages();

	public List<Page> getPagesOfSection(Section section);

	public Range getMainContext();

	public Range getStoryRange(Story story);

	public List<Range> getStoryRanges();

	public boolean isOpen();

	public boolean open();
	
	public boolean isFullText();

	public List<PageLayout> getPageLayouts();
	
	/**
	 * Takes the document that the new Decoder is made for.
	 */
	public interface DecoderFactory {
		
		public Decoder newDecoder(Document document);
		
	}
	
}
