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

	/**
	 * The ISO 639-1 code, as book metadata and the library database write it.
	 */
	public String getCode() {
		return name();
	}

	/**
	 * The language of a code as getCode gives it; a region or script part after '-' or '_' is
	 * ignored ("fa-IR" is fa). unknown for null or an unknown code.
	 */
	public static Language fromCode(String code) {
		if (code != null) {
			String lang = code.trim().split("[-_]")[0];
			for (Language language : values())
				if (language.name().equalsIgnoreCase(lang))
					return language;
		}
		return unknown;
	}
}
