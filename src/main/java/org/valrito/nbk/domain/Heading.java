package org.valrito.nbk.domain;

/**
 * <p>
 * 	Representation of a <i>heading</i> in a {@link Document}.
 * </p>
 * 
 * @see Document
 */
public interface Heading {

	/**
	 * Span of the document covered by this heading.
	 */
	public Range getRange();

	public String getText();

	public String getTitle();

}
