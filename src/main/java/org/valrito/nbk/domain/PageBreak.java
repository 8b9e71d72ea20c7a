package org.valrito.nbk.domain;

/**
 * Representation of a <i>page-break</i> in a {@link Document}.
 * 
 * @see Document
 */
public interface PageBreak {

	/**
	 * Page this break belongs to; getRange gives the break's place in the text.
	 */
	public Page getPage();
	
	public Range getRange();
	
}
