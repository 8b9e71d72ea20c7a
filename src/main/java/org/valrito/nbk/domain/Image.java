package org.valrito.nbk.domain;

/**
 * <p>
 * 	Representation of an <i>image</i> in a {@link Document}.
 * </p>
 * 
 * @see Document
 */
public interface Image {

	public int getImageSize();

	/**
	 * Where the image sits in the document's text.
	 */
	public Range getRange();

}
