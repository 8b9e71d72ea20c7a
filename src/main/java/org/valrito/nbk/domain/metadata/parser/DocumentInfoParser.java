package org.valrito.nbk.domain.metadata.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.nbk.domain.metadata.DocType;
import org.valrito.nbk.domain.metadata.DocumentInfo;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.util.Language;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.StringChecks;

/**
 * An implementation of {@link DocumentInfo} that parses a piece of XML containing required information about a book,
 * issue or an article.
 *
 */
class DocumentInfoParser implements DocumentInfo {

	/**
	 * One factory is shared by all instances and is configured once here, before any builder is
	 * created from it.
	 */
	private static final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	/** Keeps the parser from loading external entities and DTDs. */
	static {
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	private DocumentBuilder db;
    private Document doc;
    private XPathFactory factory;
    
    /**
     * The XPath object bound to the document 'doc' to 
     * be used for creating Path expressions and evaluating them
     */
	private XPath xPath;
	
	/**
	 * Instance variable that stores the Book Series Information that is parsed by {@link SeriesInfoParser}.
	 */
	private SeriesInfo seriesInfo;

	/**
	 * Instance variable that stores the identification of the document, which is being parsed.
	 */
	private transient String id;
    
	
	/**
	 * Creates a new DocumentInfoParser parsing the given XML content.
	 * 
	 * @param xmlContent
	 *            a string containing the XML content
	 * @throws IllegalArgumentException
	 *            if the content is not well-formed XML
	 */
	public DocumentInfoParser(String xmlContent) {
		// An empty id means the id has not been read yet. getId() fills it on demand.
		id = "";
		try {
			db = dbf.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(xmlContent));

			doc = db.parse(inputSource);
			
		} catch (IOException ie) {
			throw new IllegalArgumentException("document XML could not be read", ie);
		} catch (ParserConfigurationException pe){
			throw new IllegalStateException("XML parser could not be configured", pe);
		} catch (SAXException e) {
			throw new IllegalArgumentException("document XML could not be parsed", e);
		}
		
		// Every expression is compiled and evaluated against doc through this one XPath object.
		// Callers serialise access to it by synchronizing on this instance.
		factory = XPathFactory.newInstance();
		xPath = factory.newXPath();
	}

	
	/**
	 * Binds the variables of the XPath expressions compiled next to the given value, so that
	 * the value is never parsed as part of an expression.
	 * 
	 * @param value
	 * 			the value of the variables
	 */
	private void bindXPathVariable(final String value) {
		// The resolver stays set on the shared XPath object until the next bind. Binding,
		// compiling and evaluating must therefore happen within one synchronized call, or another
		// call's value could be picked up.
		xPath.setXPathVariableResolver(new XPathVariableResolver() {
			@Override
			public Object resolveVariable(QName variableName) {
				// Every variable name resolves to this same value, so an expression compiled after
				// binding may use only one distinct value, such as $role or $id.
				return value;
			}
		});
	}

	
	/**
	 * Retrieves the text of the title of the document from the {@code document-title} node whose
	 * {@code title-type} attribute matches the 'titleType' parameter.
	 * @param titleType
	 * 			A value from the {@link TitleType} enumeration class.
	 * @return
	 * 			the title of the Document, or an empty String if the expression fails
	 */
	private synchronized String fetchTitle(TitleType titleType) {
		try {
			// The enum's value is lower-cased to match the stored title-type attribute. A missing
			// node evaluates to "" as a STRING, so no exception is raised for absent titles.
			XPathExpression expr = xPath.compile("document/document-title[@title-type='"+titleType.value().toLowerCase()+"']/title/text()");
			String title = (String) expr.evaluate(doc, XPathConstants.STRING);
			
			return title;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * Retrieves the value of the {@code pages-available} node for sample books; for other formats
	 * the value of {@link #getPageCount} is returned.
	 * @return
	 * 			number of pages available of the document
	 */
	@Override
	public synchronized int getAvailablePageCount() {
		// Only sample books carry a pages-available node. Every other format reports its full page
		// count.
		if (getFormat().isSampleBook()) {
			try {
				XPathExpression expr  = xPath.compile("document/pages-available/text()");
				return Integer.parseInt((String)expr.evaluate(doc, XPathConstants.STRING));
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			return 0;
		} else {
			return getPageCount();
		}
	}


    /**
     * Returns a List of the creator objects with the given role. If the document has none, the
     * creators of the series with that role are returned.
     * 
     * @param role
     * 			role of the required creators in the construction of the book
     * @return
     * 			list of the Creator Objects of the required type
     */
	@Override
	public synchronized List<Creator> getCreators(String role) {
		List<Creator> creators = new ArrayList<Creator>();
		try {
			bindXPathVariable(role);
			// $role comes from the bound variable and is compared exactly, including case. The
			// series-level lookup, by contrast, ignores case.
			XPathExpression expr = xPath.compile("document/creator[role/text()=$role]");
			
			NodeList rawResult = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for(int i = 0; i < rawResult.getLength(); i++) {
				creators.add(new CreatorParser((Element)rawResult.item(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The series is consulted only when the document itself has no creator with this role. In
		// that case the series list is returned as is.
		return creators.size() > 0?creators : getSeriesInfo().getCreators(role);
	}
	
	
	/**
     * Returns the Value of the XML Node named {@code data-version}, or 1 if the expression fails.
     * 
     * @return
     * 			version number of the Data
     */
	@Override
	public synchronized int getDataVersion() {
		try{
			// The data-version text is parsed as a plain integer, and 1 is the fallback when the
			// expression fails.
			XPathExpression expr = xPath.compile("document/data-version/text()");
			
			String value = (String) expr.evaluate(doc, XPathConstants.STRING);
			
			return Integer.parseInt(value);
		}catch(XPathExpressionException e){
			e.printStackTrace();
		}

		return 1;
	}


	/**
	 * Description of the document. Not supported.
	 * @throws UnsupportedOperationException
	 *             on call.
	 * @return
	 * 			nothing
	 */
    @Override
    public synchronized String getDescription() {
        throw new UnsupportedOperationException();
    }


	/**
	 * Document type
	 * @return
	 * 			an object from {@link DocType} enumeration class
	 * @see DocType
	 */
    @Override
    public synchronized DocType getDocumentType() {
		try {
			// This reads the type attribute of the root document element. A missing attribute
			// passes "" to DocType.fromName.
			XPathExpression expr = xPath.compile("document/@type");
			return DocType.fromName((String) expr.evaluate(doc, XPathConstants.STRING));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    
	/**
	 * The edition information of the document is searched for in the {@code edition} node.
	 * If it is not available there, it will be searched for with the call of
	 * getSeriesInfo().getEdition() method.
	 * @return
	 * 			edition information of the document
	 */
	@Override
	public synchronized String getEdition() {
		try {
			XPathExpression expr = xPath.compile("document/edition/text()");
			
			String value = (String) expr.evaluate(doc, XPathConstants.STRING);
			// An empty edition text counts as absent and defers to the series edition.
			if (!StringChecks.isEmpty(value)) {
				return value;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} 
		return getSeriesInfo().getEdition();
	}
	

	/**
	 * Format of the document
	 * @return
	 * 			an object from {@link DocFormat} enumeration class
	 * @see DocFormat
	 */
	@Override
	public synchronized DocFormat getFormat() {
		try {
			XPathExpression expr = xPath.compile("document/format/text()");

			return DocFormat.fromName((String) expr.evaluate(doc, XPathConstants.STRING));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return null;
	}
    
	
	/**
     * Returns the unique ID of the document. The ID will be retrieved from the {@code valrito-id} attribute 
     * of the {@code document} node and kept for later calls.
     * 
     * @return
     * 			ID of the document
     */
    @Override
    public synchronized String getId() {
		// The id is cached only once it is non-empty. A document with an empty valrito-id is queried
		// again on every call.
		if (StringChecks.isEmpty(id)) {
			try {
				XPathExpression expr = xPath.compile("document/@valrito-id");
				id = (String) expr.evaluate(doc, XPathConstants.STRING);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return id;
    }
    
    
	/**
	 * For "VALRITO_ID" the ID of the document is returned. Otherwise the {@code identifier} nodes of the
	 * document are searched; if no document-specific Identifier is found,
	 * `getSeriesInfo().getIdentifier()` is called with the 'scheme' parameter, which may return null.
	 * @param scheme
	 * 			the ID based on which the 'Identifier' is searched for.
	 * @return
	 * 			an object of type {@link Identifier} that contains an Identifier whose ID matches the passed 'scheme' argument.
	 * 			
	 */
	@Override
    public synchronized Identifier getIdentifier(String scheme) {
		
		// "VALRITO_ID" is answered from the document's valrito-id attribute, never from identifier
		// nodes. The check is case-sensitive.
		if (scheme.equals("VALRITO_ID")) {
			return new Identifier("VALRITO_ID", getId());
		}
		Node rawResult = null;
		try {
			bindXPathVariable(scheme);
			// Identifier ids are matched exactly here. The series fallback matches them ignoring
			// case.
			XPathExpression expr = xPath.compile("document/identifier[@id=$id]");
			
			rawResult =  (Node) expr.evaluate(doc, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		// The text of the first matching identifier node in document order is used. Otherwise the
		// series answers, and that may be null.
		return rawResult != null ? new Identifier(scheme, rawResult.getTextContent()) : getSeriesInfo().getIdentifier(scheme);
    }

	
	/**
	 * Returns the VALRITO_ID of the document followed by an {@link Identifier} for each
	 * {@code identifier} node of the document.
	 * @return
	 * 			a list of Identifier objects of the document
	 */
	@Override
	public synchronized List<Identifier> getIdentifiers() {
		NodeList rawResults = null;
		try {
			XPathExpression expr = xPath.compile("document/identifier");

			rawResults = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		List<Identifier> identifiers = new ArrayList<Identifier>();
		// The VALRITO_ID entry always comes first, even when the document has no identifier nodes.
		// Entries after it follow document order.
		identifiers.add(new Identifier("VALRITO_ID", getId()));
		for (int i = 0; i < rawResults.getLength(); i++) {
			Element element = (Element) rawResults.item(i);
			identifiers.add(new Identifier(element.getAttribute("id"), element.getTextContent()));
		}
		return identifiers;
	}


	/**
	 * The language of the document will be retrieved from the value of the {@code language} Node.
	 * If it cannot be read, a call will be made on the `getSeriesInfo().getLanguage()` method.
	 *
	 * @return
	 * 			an object from {@link Language} enumeration class
	 * @see Language
	 */
	@Override
	public synchronized Language getLanguage() {
		try {
			XPathExpression expr = xPath.compile("document/language/text()");
			
			String value = (String) expr.evaluate(doc, XPathConstants.STRING);
			
			// valueOf needs the exact constant name. An empty or unknown value, or any other
			// failure, falls through to the series language.
			return Language.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getSeriesInfo().getLanguage();
	}
	
	
	/**
	 * The Main creator of the document.
     * This characteristic of the creator is defined using the attribute `is-main` = true. If the document
     * has no such creator, the main creator of the series is returned.
	 * @return
	 * 			an object from {@link Creator} interface
	 * @see Creator
	 */
	@Override
	public synchronized Creator getMainCreator() {

		try {
			XPathExpression expr = xPath.compile("document/creator[@is-main='true']");
			
			Element rawResult = (Element) expr.evaluate(doc, XPathConstants.NODE);

			// The series main creator is used only when no document-level creator element matched.
			return rawResult != null ? new CreatorParser(rawResult) : getSeriesInfo().getMainCreator();
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	
		return getSeriesInfo().getMainCreator();
	}
	
	
	/**
     * Returns the Value of the XML Node named {@code metadata-version}, or 1 if the expression fails.
     * 
     * @return
     * 			version number of the metadata
     */
	@Override
	public synchronized int getMetadataVersion() {
		try{
			XPathExpression expr = xPath.compile("document/metadata-version/text()");
			
			String value = (String) expr.evaluate(doc, XPathConstants.STRING);
			
			return Integer.parseInt(value);
		}catch(XPathExpressionException e){
			e.printStackTrace();
		}

		return 1;
	}
	

	/**
	 * Retrieves the last date of modifying 
	 * 
	 * @return
	 * 			the value of the {@code modified-date} node as a {@link Date}, or null if it is empty
	 */
	@Override
	public synchronized Date getModifiedDate() {
		try{
			XPathExpression expr = xPath.compile("document/modified-date/text()");
			
			String value = (String) expr.evaluate(doc, XPathConstants.STRING);
			// Empty text gives null instead of a Date.
			if (!StringChecks.isEmpty(value)) {
				return new Date(value);
			}
		}catch(XPathExpressionException e){
			e.printStackTrace();
		}

		return null;
	}
	
	
	/**
	 * Retrieves the value of the {@code page-count} Node.
	 * @return
	 * 			Total number of pages in the document
	 */
	@Override
	public synchronized int getPageCount() {
		try {
			XPathExpression expr = xPath.compile("document/page-count/text()");
			return Integer.parseInt((String) expr.evaluate(doc, XPathConstants.STRING));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return 0;
	}

	
	/**
	 * Retrieves the date of document publication which is stored in the {@code publish-date} node.
	 * 
	 * @return
	 * 			the date when the document is published
	 */
	@Override
    public synchronized String getPublishDate() {
		try {
			XPathExpression expr = xPath.compile("document/publish-date/text()");
			// The date is returned as raw text without parsing, and "" is returned when the node
			// is absent.
			return (String)expr.evaluate(doc, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return "";
    }


	/**
	 * Place of the publication
	 * @return
	 * 			the place in which the document was published
	 */
	@Override
    public synchronized String getPublishPlace() {
		try {
			XPathExpression expr = xPath.compile("document/publish-place/text()");
			return (String)expr.evaluate(doc, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return "";
    }


	/**
	 * First, the {@code publisher} Node of the document is searched for. If it is not found
	 * `getSeriesInfo().getPublisher()` will be called.
	 * 
	 * @return
	 * 			an object from {@link Creator} interface
	 * @see Creator
	 */
	@Override
	public synchronized Creator getPublisher() {
		try {
			XPathExpression expr = xPath.compile("document/publisher");
			
			Element rawResult =  (Element)expr.evaluate(doc, XPathConstants.NODE);
			
			// The first publisher element in document order is used. Only its absence defers to
			// the series publisher.
			return rawResult != null ? new CreatorParser(rawResult) : getSeriesInfo().getPublisher();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return getSeriesInfo().getPublisher();
	}
	
	
	/**
     * Returns the Value of the {@code schema-version} attribute of the document.
     * 
     * @return
     * 			version number of the Schema
     */
	@Override
	public synchronized String getSchemaVersion() {
		try{
			XPathExpression expr = xPath.compile("document/@schema-version");
			
			return (String) expr.evaluate(doc, XPathConstants.STRING);
		}catch(XPathExpressionException e){
			e.printStackTrace();
		}

		return "";
	}
	
	
	/**
	 * Retrieves the value of the {@code serial-no} Node.
	 * If the expression fails, the zero value will be returned.
	 * @return
	 * 			serial number of the document;
	 */
	@Override
	public synchronized int getSerialNo() {
		try{
			XPathExpression expr = xPath.compile("document/serial-no/text()");
			
			String value = (String) expr.evaluate(doc, XPathConstants.STRING);
			
			return Integer.parseInt(value);
		}catch(XPathExpressionException e){
			e.printStackTrace();
		}

		return 0;
	}


	/**
	 * Creates a {@link SeriesInfoParser} from the {@code series} node of the document on the first call
	 * and keeps it in the {@link #seriesInfo} instance variable.
	 * 
	 * @return
	 * 			Series Book Info Object
	 */
	@Override
    public synchronized SeriesInfo getSeriesInfo() {
		// The series element is looked up and wrapped only once. Later calls return the same
		// SeriesInfoParser.
		if (seriesInfo == null) {
			Node seriesData = null;
			
			try {
				XPathExpression expr = xPath.compile("document/series");
				
				seriesData = (Node) expr.evaluate(doc, XPathConstants.NODE);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			
			seriesInfo = new SeriesInfoParser((Element)seriesData);
		}
		return seriesInfo;
    }


	/**
	 * If the wanted title exists in `document-title` nodes and the value is not empty, the value will be 
	 * returned immediately. The same happens for title types other than MAIN and SHORT. Otherwise the
	 * series title of the same type is used; if the serial count of the series is not 1, " - " and the
	 * part title (or the serial number, if the part title is empty) are appended to it.
	 * 
	 * @param titleType
	 * 			it must be one of the properties that are available in {@link TitleType} enumeration. Different parameters 
	 * 			may affect different returning values.
	 * @return
	 * 			Title of document based on the Title
	 */
	@Override
	public synchronized String getTitle(TitleType titleType) {
		String contentTitle = fetchTitle(titleType);
		// Only MAIN and SHORT fall back to the series. Other types return their own title even
		// when it is empty.
		switch (titleType) {
		case MAIN:
		case SHORT:
			if (StringChecks.isEmpty(contentTitle)) {
				// For example, series title "Tafsir" with serial count 3, an empty PART title and
				// serial-no 2 gives "Tafsir - 2". With a serial count of 1 it gives just "Tafsir".
				String seriesTitle = getSeriesInfo().getTitle(titleType);
				
				// Asking for PART does not recurse further, because PART skips the fallback
				// branch.
				String partTitle = getTitle(TitleType.PART);
				String partOrSerial = StringChecks.isEmpty(partTitle) ? String.valueOf(getSerialNo()) : partTitle;
				
				return getSeriesInfo().getSerialCount() != 1 ? 
						String.format("%s - %s", seriesTitle, partOrSerial)
						:seriesTitle;
			}
		}
		return contentTitle;
	}

	
	/**
	 * Description of The document in a special language. Not supported.
	 * @throws UnsupportedOperationException
	 *             on call.
	 * @return
	 * 			nothing
	 */
    @Override
    public synchronized String getDescription(Language language) {
        throw new UnsupportedOperationException();
    }
    
    
	/**
	 * Retrieves the title of the document from the {@code document-title} node whose {@code title-type}
	 * attribute matches the 'titleType' parameter and whose title has the {@code xml:lang} attribute
	 * equal to the language parameter.
	 * @param titleType
	 * 			A value from the {@link TitleType} enumeration class.
	 * @param language
	 * 		the language of the title that is searched for.
	 * @return
	 * 			the title of the Document in the given language, or an empty String if the expression fails
	 */
	private synchronized String fetchTitle(TitleType titleType, Language language) {
		try {
			// The title's xml:lang is compared with the enum constant's name exactly, including
			// case. The series lookup, by contrast, ignores case.
			XPathExpression expr = xPath.compile("document/document-title[@title-type='"+
							titleType.value().toLowerCase()+"']/title[@xml:lang='"+
							language.name()+"']/text()");
			
			String title = (String) expr.evaluate(doc, XPathConstants.STRING) ;
			
			return title;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return "";
	}

	
	/**
	 * If the wanted title exists in `document-title` nodes and the value is not empty, the value will be 
	 * returned immediately. The same happens for title types other than MAIN and SHORT. Otherwise the
	 * series title of the same type and language is used; if the serial count of the series is not 1,
	 * " - " and the part title (or the serial number, if the part title is empty) are appended to it.
	 * 
	 * @param titleType
	 * 			it must be one of the properties that are available in {@link TitleType} enumeration. 
	 * 			Different parameters may affect different returning values.
	 * @param language
	 * 		the language, in which the title is written.
	 * @return
	 * 			the title of the document that has been written in the required language.
	 */
	@Override
	public synchronized String getTitle(TitleType titleType, Language language) {
		String contentTitle = fetchTitle(titleType, language);
		switch (titleType) {
		case MAIN:
		case SHORT:
			if (StringChecks.isEmpty(contentTitle)) {
				// The same fallback as getTitle(TitleType) applies, but the series title and the
				// part title are looked up in the given language.
				String seriesTitle = getSeriesInfo().getTitle(titleType, language);
				String partTitle = getTitle(TitleType.PART, language);
				String partOrSerial = StringChecks.isEmpty(partTitle) ? String.valueOf(getSerialNo()) : partTitle;
				return getSeriesInfo().getSerialCount() != 1 ? 
						String.format("%s - %s", seriesTitle, partOrSerial)
						:seriesTitle;
			}
		}
		return contentTitle;
	}
}
