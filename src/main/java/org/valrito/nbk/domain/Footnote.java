package org.valrito.nbk.domain;

/**
 * Representation of a <i>footnote</i> in a {@link Document}.
 * 
 * @see Document
 */
public interface Footnote {

	/**
	 * The note's own text; getReferenceRange gives the place that refers to it.
	 */
	public Range getRange();

	public Range getReferenceRange();

}
