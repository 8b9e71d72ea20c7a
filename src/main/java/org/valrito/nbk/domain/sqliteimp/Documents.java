/*
 * Keeps one open Document per file path in a static map, building SQLiteDocument instances by
 * reflection and returning the cached one on later requests. createDocument and closeDocument are
 * synchronized on the class and share the map that lookupDocument creates lazily; closing removes
 * the entry, so the next createDocument for that path builds a fresh document.
 */
package org.valrito.nbk.domain.sqliteimp;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.valrito.nbk.domain.Document;

/**
 * class factory for {@link SQLiteDocument}
 *
 */
public class Documents {

    /**
     * Keys are the path strings as passed in, compared as strings.
     */
    private static Map<String, Document> documentMap = null;

    private static void addDocumentToMap(String filePath, Document doc) {
        if (documentMap == null)
            documentMap = new HashMap<String, Document>();
        documentMap.put(filePath, doc);

    }

    public static synchronized void closeDocument(String filePath) {
        Document d = lookupDocument(filePath);
        if (d != null) {
            d.close();
            documentMap.remove(filePath);
        }
    }

    public static synchronized Document createDocument(Context context, String filePath, Document.DecoderFactory df) {
        if (context == null || filePath == null)
            throw new IllegalArgumentException("context and filePath argument cannot be null");

        Document d = lookupDocument(filePath);
        // A cached document is returned even when df differs from the factory it was built with.
        if (d != null)
            return d;

        File file = new File(filePath);
        if (!file.exists())
            throw new IllegalArgumentException("file not found: " + filePath);
        Document doc = null;
        try {
            Constructor<?> cons = SQLiteDocument.class.getConstructor(Context.class, String.class, Document.DecoderFactory.class);
            doc = (Document) cons.newInstance(context, filePath, df);
            addDocumentToMap(filePath, doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }
    
    public static Collection<Document> getDocuments() {
    	// Callers get a read-only view of the live map values.
    	return documentMap != null ? Collections.unmodifiableCollection(documentMap.values()) : Collections.<Document>emptyList();
    }

    private static Document lookupDocument(String fpath) {
        if (documentMap == null)
            documentMap = new HashMap<String, Document>();
        return documentMap.get(fpath);
    }

}
