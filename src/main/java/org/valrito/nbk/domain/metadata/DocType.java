package org.valrito.nbk.domain.metadata;

/**
 * Enum class to keep different types of content available for a {@link
 * DocumentInfo#getDocumentType()} (e.g. book, newspaper, etc).
 * 
 * @see DocumentInfo
 */
public enum DocType {

	BOOK("book"), JOURNAL("journal"), MAGAZINE("magazine"), NEWSPAPER("newspaper");

	public static DocType fromName(String name) {
		if (name == null) {
			throw new NullPointerException();
		}

		for (DocType c : DocType.values()) {
			// Compares the lowercase name field ignoring case, so "Book" gives BOOK. Null throws
			// NullPointerException and an unknown name throws IllegalArgumentException.
			if (c.name.equalsIgnoreCase(name)) {
				return c;
			}
		}

		throw new IllegalArgumentException(String.format(
						"no document type corresponding to '%s' was found", name));
	}

	private final String name;

	private DocType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
