package org.valrito.nbk.domain;

import java.util.List;

/**
 * <p>
 * 	Representation of a <i>section</i> in a {@link Document}. In some cases,
 * 	a {@code Section} could be considered as a part of a literal document
 * 	(e.g. page), of a physical document (e.g. chapter, part, etc) or of a
 * 	document resulted from analysing the logical content of a document (e.g.
 * 	table-of-contents (TOC), index, etc). In other words, any {@code Section}
 * 	is corresponded to a {@link Range}.
 * </p>
 * 
 * @see Range
 */
public interface Section {
	
	public Section getParent();

	/**
	 * A section can cover text in more than one story, so its range is asked for per story.
	 */
	public Range getRange(Story story);

	public int getSectionNo();
	
	public Section getSubSectionAt(int index);
	
	public Section getSubSectionByTitle(String title);	

	public Section getSubSectionByType(SectionType type);
	
	/**
	 * Position of a direct subsection, as used by getSubSectionAt.
	 */
	public int indexOf(Section section);

	public String getTitle();

	public Section getTopPart();

	public SectionType getType();

	public int subSectionCount();

	public List<Section> subSections();

}
