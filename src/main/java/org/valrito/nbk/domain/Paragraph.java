package org.valrito.nbk.domain;

/**
 * Representation of a <i>paragraph</i> in a {@link Document}.
 */
public interface Paragraph {

	/**
	 * Span of text that makes up this paragraph.
	 */
	public Range getRange();

}
