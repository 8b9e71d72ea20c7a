package org.valrito.util;

/**
 * Languages of books and of the app, named by their ISO 639-1 codes as book metadata writes them
 * (Language.valueOf("fa")). unknown stands for a missing or unreadable language.
 */
public enum Language {

	fa, ar, en, unknown;

	/**
	 * True for the languages written right to left.
	 */
	public boolean isRtlContext() {
		return this == fa || this == ar;
	}
}
