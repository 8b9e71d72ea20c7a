package org.valrito.nbk.domain;

/**
 * <p>
 * Representation of a <i>page-layout</i> in a {@link Document}. Some
 * information concerning the start page number could be found on
 * this object.
 * </p>
 * 
 * @see Document
 */
public interface PageLayout {

	/**
	 * Number given to the first page under this layout.
	 */
	public int getStartPageNumber();

}
