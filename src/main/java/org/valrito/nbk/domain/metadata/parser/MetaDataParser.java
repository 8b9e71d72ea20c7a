package org.valrito.nbk.domain.metadata.parser;

import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocumentInfo;

/**
 * A helper class that parses meta data information in XML to create implementations of the
 * {@link Creator} and {@link DocumentInfo} interfaces.
 *
 */
public class MetaDataParser {
	/**
	 * The XML string is parsed right away. Each getter then reads from the parsed tree when it is
	 * called.
	 */
	public static Creator parseCreator(String xmlContent) {
		return new CreatorParser(xmlContent);
	}
	
	/**
	 * The whole document is parsed here. Individual fields are evaluated lazily by each getter.
	 */
	public static DocumentInfo parseDocument(String xmlContent) {
		return new DocumentInfoParser(xmlContent);
	}
	
}
