package org.valrito.nbk.domain;

/**
 * The text streams of a document. DocItem rows store the ordinal (StoryId), so the order is fixed.
 * Undefined marks "no story", as for an empty selection.
 */
public enum Story {

	MainText, Footnote, Taliqe, Endnote, Undefined;

	/**
	 * True for the stories that are shown as notes under the main text.
	 */
	public boolean isFootnote() {
		return this == Footnote || this == Taliqe;
	}
}
