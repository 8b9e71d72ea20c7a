package org.valrito.nbk.domain;

import java.util.List;

/**
 * <p>Representation of a <i>page</i> in a {@link Document}. In some cases, 
 * a {@code Page} can be located physically in different {@link Section}s.
 * Also, each {@code Page} is responsible to describe a {@link Range}.
 * </p>
 * 
 * @see Document
 */
public interface Page {

	/**
	 * A page can hold text from several stories, so breaks, ranges, start items and neighbouring
	 * pages can be asked for per story.
	 */
	public PageBreak getBreak(Story story);
	
	public List<PageBreak> getBreaks();
	
	public PageLayout getLayout();
	
	/**
	 * The number is a String, so page labels need not be numeric.
	 */
	public String getNumber();
	
	public int getPosition();
	
	public Range getRange(Story story);
	
	public List<Range> getRanges();
	
	public int getSerialNo();
	
	public DocItem getStartItem(Story story);

	public Section getTopPart();
	
	public Page next();
	
	public Page next(Story story);
	
	public Page previous();
	
	public Page previous(Story story);
	
}
