/*
 * Declares a parser that feeds a Reader's content to a TagSoup ScanHandler, with hooks for CDATA
 * starts and named entities.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.SAXException;
import org.ccil.cowan.tagsoup.ScanHandler;

public interface XmlParser {

	void startCDATA();

	void onEntity(String name, String text);

	void parse(Reader reader, ScanHandler handler) throws IOException, SAXException;

}
