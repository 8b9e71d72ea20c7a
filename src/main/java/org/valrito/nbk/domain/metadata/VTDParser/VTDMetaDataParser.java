package org.valrito.nbk.domain.metadata.VTDParser;

import org.valrito.nbk.domain.metadata.DocumentInfo;

public class VTDMetaDataParser {

    /**
     * Parses the given metadata XML into a DocumentInfo.
     */
    public static DocumentInfo parseDocument(String xml) {
        // Parsing happens in the constructor. Unparsable XML still yields an instance.
        return new VTDDocumentInfoParser(xml);
    }
}
