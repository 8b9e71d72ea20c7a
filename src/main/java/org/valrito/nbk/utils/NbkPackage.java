/*
 * Contract for a source that supplies a document's metadata, content and cover image.
 */
package org.valrito.nbk.utils;

import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Image;
import org.valrito.nbk.domain.metadata.DocumentInfo;

public interface NbkPackage {
    DocumentInfo getDocumentInfo();

    Document getDocument();

    Image getCoverImage();
}
