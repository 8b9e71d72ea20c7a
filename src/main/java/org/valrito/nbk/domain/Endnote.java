/*
 * Links an endnote's own range to the range that refers to it.
 */
package org.valrito.nbk.domain;

public interface Endnote {

	public Range getRange();

	public Range getReferenceRange();

}
