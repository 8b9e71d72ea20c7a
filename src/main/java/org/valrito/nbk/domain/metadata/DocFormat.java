/*
 * Lists the document formats with their file extensions, looked up by constant name, and marks the
 * two sample formats.
 */
package org.valrito.nbk.domain.metadata;

/**
 * Enumeration class describing the possible type of the documents in
 * this library.
 */
public enum DocFormat {

	MBK("mbk"), PBK("pbk"), PMBK("pmbk"), PPBK("ppbk");

	public static DocFormat fromName(String name) {
		if (name == null) {
			throw new NullPointerException();
		}

		for (DocFormat c : DocFormat.values()) {
			// Matching uses the constant name without regard to case, not the extension, so "ppbk"
			// and "PPBK" both give PPBK.
			if (c.name().equalsIgnoreCase(name)) {
				return c;
			}
		}

		throw new IllegalArgumentException(String.format(
						"no document type corresponding to '%s' was found", name));
	}

	private String extension;

	private DocFormat(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
	
	public boolean isSampleBook() {
		return ((this == PMBK) || (this == PPBK));
	}

}
