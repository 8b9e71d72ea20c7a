package org.valrito.nbk.domain;

/**
 * Representation of a <i>table</i> in a {@link Document}.
 */
public interface Table {

	/**
	 * Span of the document taken up by this table.
	 */
	public Range getRange();

}
