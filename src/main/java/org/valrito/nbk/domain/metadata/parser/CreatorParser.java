package org.valrito.nbk.domain.metadata.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.util.Language;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of {@link Creator} that parses a piece of XML containing required information about a
 * {@link Creator}
 *
 */
class CreatorParser implements Creator {

	/**
	 * Tag and attribute names are matched exactly as the DOM stores them, with no namespace
	 * handling.
	 */
	private static final String TAG_ROLE = "role";
	private static final String TAG_NAME = "name";
	private static final String TAG_CREATOR = "creator";

	private static final String ATTRIBUTE_IS_MAIN = "is-main";
	private static final String ATTRIBUTE_LANG = "lang";
	private static final String ATTRIBUTE_VALRITO_ID = "valrito-id";

	/**
	 * One factory is shared by all instances and is configured once in the static block, before
	 * any builder is created from it.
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
    
	/** the parsed document */
    private Document doc;
	
	/** the creator element of the document */
    private Element creatorElement;

	/**
	 * Creates a new CreatorParser parsing the given XML content.
	 * 
	 * @param xmlContent
	 *            the XML content
	 */
	public CreatorParser(String xmlContent) {
		try {
			// A new builder is made for each instance, so parsers built from separate strings
			// share no parsing state.
			db = dbf.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(xmlContent));

			doc = db.parse(inputSource);
			
		} catch (IOException ie) {
			throw new IllegalArgumentException("creator XML could not be read", ie);
		} catch (ParserConfigurationException pe){
			throw new IllegalStateException("XML parser could not be configured", pe);
		} catch (SAXException e) {
			throw new IllegalArgumentException("creator XML could not be parsed", e);
		}
		
		// The search covers the whole document in document order, so the first creator element
		// wins even if it is nested. Any further creator elements are ignored.
		NodeList creatorNodes = doc.getElementsByTagName(TAG_CREATOR);
		
		creatorElement = (Element)creatorNodes.item(0);
		if (creatorElement == null) {
			throw new IllegalArgumentException("XML content contains no creator element");
		}
		
	}

	
	/**
     * Returns the {@value #ATTRIBUTE_VALRITO_ID} Attribute of the XML Element which represents 
     * the Creator Object.
     * 
     * @return
     * 			the ID of the Creator Object
     */
	@Override
	public String getId() {
		return creatorElement.getAttribute(ATTRIBUTE_VALRITO_ID) ;
	}

	
	/**
     * Returns the name of the Creator Object from the first name element without a
     * {@value #ATTRIBUTE_LANG} attribute.
     * 
     * @return
     * 			name of the Creator Object, or an empty string if there is none
     */
	@Override
	public String getName() {
		
		// This matches name elements at any depth below the creator, not only direct children.
		NodeList nameNodes = creatorElement.getElementsByTagName(TAG_NAME);
    	
		for(int i = 0; i < nameNodes.getLength(); i++){
			Element nameElement = (Element) nameNodes.item(i);
			
			// A name carrying a lang attribute counts as a translation. The first name without one
			// is taken as the default name.
			if(!nameElement.hasAttribute(ATTRIBUTE_LANG)){
				return nameElement.getTextContent();
			}
		}
		
		return "";
	}
	
	
	/**
     * Returns the name of the Creator Object that is related to a special language.
     * 
     * @return
     * 			name of the Creator Object in a special language that is passed to the function as a parameter.
     */
	@Override
	public String getName(Language language) {
		
		NodeList nameNodes = creatorElement.getElementsByTagName(TAG_NAME);
    	
		for(int i = 0; i < nameNodes.getLength(); i++){
			Element nameElement = (Element) nameNodes.item(i);
			
			if(nameElement.hasAttribute(ATTRIBUTE_LANG)){
				// The attribute is compared with the enum constant's name, ignoring case. Values
				// that differ from language.name() only in letter case still match.
				if(nameElement.getAttribute(ATTRIBUTE_LANG).equalsIgnoreCase(language.name())){
					return nameElement.getTextContent();
				}
			}
		}
		
		return "";
	}

	
	/**
     * Checks whether the creator element has an attribute named {@value #ATTRIBUTE_IS_MAIN} with the
     * value 'true' (ignoring case).
     * 
     * @return
     * 			true if it is the Main Creator of the Document
     */
	@Override
	public boolean isMain() {
		// A missing attribute reads as an empty string, so an absent is-main gives false.
		return creatorElement.getAttribute(ATTRIBUTE_IS_MAIN).equalsIgnoreCase("true") ;
	}

	/**
     * Provides a list of the Roles associated with the Creator Object.
     * 
     * @return
     * 			list of Roles
     */
	@Override
	public List<String> getRoles() {
		
		ArrayList<String> roles = new ArrayList<String>(); 
		
		NodeList roleNodes = creatorElement.getElementsByTagName(TAG_ROLE);
		
		for(int i = 0; i < roleNodes.getLength(); i++){
			// Roles are listed in document order, and duplicate role texts are kept.
			roles.add(roleNodes.item(i).getTextContent());
		}
		
		return roles;
	}

	
	/**
	 * Creates a new CreatorParser with given XML element.
	 *
	 * @param creatorElement
	 *            the creator element
	 * @throws IllegalArgumentException
	 *             if the creatorElement is null.
	 */
	public CreatorParser(Element creatorElement) {
		// This constructor wraps an element found inside a larger document, and no parsing happens
		// here. Other CreatorParsers may share the same owning document.
		if (creatorElement == null) {
			throw new IllegalArgumentException("creator element should not be null");
		}
		this.creatorElement = creatorElement;
	}
}
