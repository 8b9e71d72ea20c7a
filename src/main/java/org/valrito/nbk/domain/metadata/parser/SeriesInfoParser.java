package org.valrito.nbk.domain.metadata.parser;

import java.util.ArrayList;
import java.util.List;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.TitleType;
import org.valrito.nbk.domain.metadata.Creator;
import org.valrito.nbk.domain.metadata.SeriesInfo;
import org.valrito.util.Language;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An implementation of {@link SeriesInfo} that parses a piece of XML containing required information about a 
 * *book series* (or a periodical) to which a book, issue or an article may belong.
 *
 */
class SeriesInfoParser implements SeriesInfo {

	private static final String TAG_SERIES_TITLE = "series-title";
	private static final String TAG_LANGUAGE = "language";
	private static final String TAG_TITLE = "title";
	private static final String TAG_IS_FREE = "is-free";
	private static final String TAG_IDENTIFIER = "identifier";
	private static final String TAG_EDITION = "edition";
	private static final String TAG_CREATOR = "creator";
	private static final String TAG_PUBLISHER = "publisher";
	private static final String TAG_SERIAL_COUNT = "serial-count";
	private static final String TAG_ROLE = "role";
	private static final String TAG_OWNER = "owner";

	private static final String ATTRIBUTE_VALRITO_ID = "valrito-id";
	private static final String ATTRIBUTE_TITLE_TYPE = "title-type";
	private static final String ATTRIBUTE_IS_MAIN = "is-main";
	private static final String ATTRIBUTE_LANG = "lang";
	private static final String ATTRIBUTE_ID = "id";

	private Element seriesInfoElement;
	

	/**
	 * The element is held as given, with no parsing or copying. All getters read from it when
	 * called.
	 */
	public SeriesInfoParser(Element seriesInfoElement) {
		this.seriesInfoElement = seriesInfoElement;
	}

	
	/**
     * Using the parameter passed to this method ('titleType' with type of {@link TitleType}), 
     * the {@value #TAG_TITLE} Nodes of the Series Information section will be searched 
     * to return the Title of the given type that has no {@value #ATTRIBUTE_LANG} attribute.
     *
     * @param titleType
	 * 		Title type that could be one of the Types described in the {@link TitleType} enumeration class
     * @return
	 * 		the Title of the series in the main language
     */
	private String fetchTitle(TitleType titleType) {
		// Title elements at any depth are searched, but only those whose direct parent is
		// series-title are considered.
		NodeList titleNodes = seriesInfoElement.getElementsByTagName(TAG_TITLE);
    	
		for(int i = 0; i < titleNodes.getLength(); i++){
			Element titleElement = (Element) titleNodes.item(i);
    		Element parentNode = (Element) titleElement.getParentNode();
			
			if(parentNode.getNodeName().equalsIgnoreCase(TAG_SERIES_TITLE)){
				// The type is compared ignoring case. A title without a lang attribute is taken as
				// the main-language title, and the first match wins.
				if(parentNode.getAttribute(ATTRIBUTE_TITLE_TYPE).equalsIgnoreCase(titleType.value())
						&& (!titleElement.hasAttribute(ATTRIBUTE_LANG))){
					
					return titleElement.getTextContent();
				}
				
			}
		}
		
		return "";
	}
	

    /**
     * The list of creators in the series whose {@value #TAG_ROLE} node matches the given role 
     * will be returned.
     * 
     * @param role
	 * 			the role of the Creator in Series Level
     * @return
	 * 			list of {@link Creator} objects
     */
    @Override
    public List<Creator> getCreators(String role) {
		// Role elements are searched first and then their parent is checked. Roles not directly
		// under a creator element are skipped.
		NodeList roleNodes = seriesInfoElement.getElementsByTagName(TAG_ROLE);
		ArrayList<Creator> creators = new ArrayList<Creator>();
    	
    	for(int i = 0; i < roleNodes.getLength(); i++){
    		Element roleElement = (Element) roleNodes.item(i);
			Element parentElement = (Element) roleNodes.item(i).getParentNode();
    		
			// Unlike the document-level lookup, the role text is compared ignoring case.
			if(roleElement.getTextContent().equalsIgnoreCase(role)
					&& parentElement.getNodeName().equalsIgnoreCase(TAG_CREATOR)){
				
				// A creator is added once for each matching role node, so two matching roles on
				// one creator add it twice.
				creators.add(new CreatorParser((Element) roleElement.getParentNode()));
			}
		}
    	return creators;
    }


	/**
	 * Description of the book series. Not available at this time.
	 * @throws UnsupportedOperationException
	 *             on call.
	 * @return
	 * 		nothing
	 */
	@Override
	public String getDescription() {
		throw new UnsupportedOperationException();
	}


	/**
	 * The edition information is returned using this method. The edition information is stored in 
	 * the {@value #TAG_EDITION} Node of the {@link SeriesInfoParser#seriesInfoElement} Node
	 * 
	 * @return
	 * 		the edition information of the series
	 */
	@Override
	public String getEdition() {
		// The first edition element in document order is used, wherever it is nested.
		Element editionNode = (Element) seriesInfoElement.getElementsByTagName(TAG_EDITION).item(0);
		
		return editionNode.getTextContent();
	}


	/**
	 * Searches the nodes with the tag {@value #TAG_IDENTIFIER} in {@link SeriesInfoParser#seriesInfoElement} 
	 * for the first one whose attribute {@value #ATTRIBUTE_ID} equals the input parameter (ignoring case).
	 * 
	 * @param scheme
	 * 			the ID of the required identifier
     *
	 * @return
	 * 		an object of type {@link Identifier}, or null if none matches
	 */
	@Override
	public Identifier getIdentifier(String scheme) {
		NodeList identifiers = seriesInfoElement.getElementsByTagName(TAG_IDENTIFIER);
		
		for(int i = 0; i < identifiers.getLength(); i++){
			Element identifierElement = (Element) identifiers.item(i);
			// Ids are matched ignoring case, and the first match wins. The returned Identifier
			// keeps the caller's spelling of id, not the attribute's.
			if(identifierElement.getAttribute(ATTRIBUTE_ID).equalsIgnoreCase(scheme)){
				return new Identifier(scheme, identifierElement.getTextContent());
			}
		}
		return null;
	}


	/**
	 * In order to retrieve all the saved IDs associated with the series, all nodes 
	 * with the tag {@value #TAG_IDENTIFIER} are searched through the {@link #seriesInfoElement} 
	 * Node and for each node the value of its attribute named {@value #ATTRIBUTE_ID} as well 
	 * as the value of it are returned to the caller in the Identifier object with a list return value.
	 * 
	 * @return
	 * 		a list of {@link Identifier} objects
	 */
	@Override
	public List<Identifier> getIdentifiers() {
		
		ArrayList<Identifier> ids = new ArrayList<Identifier>();
		
		NodeList identifierNodes = seriesInfoElement.getElementsByTagName(TAG_IDENTIFIER);
		
		for(int i = 0; i < identifierNodes.getLength(); i++){
			Element identifierElement = (Element) identifierNodes.item(i);
			
			// Here the attribute's own spelling of the id is kept, in document order.
			ids.add(new Identifier(identifierElement.getAttribute(ATTRIBUTE_ID), 
					identifierElement.getTextContent()));
		}
		
		return ids;
	}


	/**
	 * The value of the XML Node named {@value #TAG_LANGUAGE} is parsed to a {@link Language};
	 * if that fails, {@code Language.unknown} is returned.
	 * @return
	 * 		an object from {@link Language} enumeration
	 */
	@Override
	public Language getLanguage() {
		Element language = (Element) seriesInfoElement.getElementsByTagName(TAG_LANGUAGE).item(0);
		
		try {
			// valueOf needs the exact constant name. A missing language element or an unknown name
			// both end in Language.unknown.
			return Language.valueOf(language.getTextContent());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Language.unknown;
	}
	
	
	/**
     * The principal creator of the series is defined inside the series information using the
     * attribute of `is-main` set on the creator node equal to the value of true.
	 *
     * @return
	 * 		an object of type Creator of the series from {@link Creator} interface, or null if there is none
     */
	@Override
	public Creator getMainCreator() {
		NodeList creators = seriesInfoElement.getElementsByTagName(TAG_CREATOR);
		
		for(int i = 0; i < creators.getLength(); i++){
			Element creatorElement = (Element) creators.item(i);
			// A missing is-main attribute reads as "", so such creators never count as main.
			if(creatorElement.getAttribute(ATTRIBUTE_IS_MAIN).equalsIgnoreCase("true")){
				return new CreatorParser(creatorElement);
			}
		}
		return null;
	}


	/**
	 * Returns the publisher Information stored in the first {@value #TAG_PUBLISHER} Node 
	 * of the {@link SeriesInfoParser#seriesInfoElement}.
	 * 
	 * @return
	 * 		an object of type Creator {@link Creator}
	 */
	@Override
	public Creator getPublisher() {
		Element pubNode = (Element) seriesInfoElement.getElementsByTagName(TAG_PUBLISHER).item(0);

		return new CreatorParser(pubNode);
	}


	/**
     * The Title of the series will be calculated using the {@value #TAG_TITLE} Node except multilingual. 
	 * The return Value of this parameter is dependent of the {@link TitleType} input parameter.
     *
     * @param titleType
	 * 		an object from {@link TitleType} enumeration class
	 * @return
	 * 		the title of the series
     */
    @Override
    public String getTitle(TitleType titleType) {
		return fetchTitle(titleType);
    }
	

	/**
	 * The accessibility of the Series is read from the value of the {@value #TAG_IS_FREE} Node 
	 * of the {@link SeriesInfoParser#seriesInfoElement} element; if it cannot be read, true is returned.
     *
	 * @return
	 * 		a truth value indicating that whether reading the Series is Free.
	 */
	@Override
	public boolean isFree() {
		Element isFree = (Element) seriesInfoElement.getElementsByTagName(TAG_IS_FREE).item(0);

		try {

			// Boolean.valueOf yields true only for "true" ignoring case, and any other text gives
			// false. Only a failure here, such as a missing element, yields true.
			return Boolean.valueOf(isFree.getTextContent());
		} catch (Exception e) {
			return true;
		}
	}
	

	/**
	 * Description of the series in a special language. Unavailable at this time.
	 * @throws UnsupportedOperationException
	 *             on call.
	 * @return
	 * 		nothing
	 */
	@Override
	public String getDescription(Language language) {
		throw new UnsupportedOperationException();
	}


	/**
     * The title of the series in a special language will be returned within this function. 
	 * The difference between this function and fetchTitle method is the multi-language support.
 	 * 
	 * @param titleType
	 * 			the title type could be one of {@link TitleType} enumeration properties.
     * @param language
     * 			the language that the title should be contained of {@link Language}
     * 
     * @return
	 * 			the Series Title of the required language
	 */
	@Override
	public String getTitle(TitleType titleType, Language language) {
		return fetchTitle(titleType, language);
	}


    
    /**
     * A special required titleType can be retrieved with this method.
     *
     * @param titleType
     * 			the title type could be one of {@link TitleType} enumeration properties.
     * @param lang
     * 			the language that the title should be contained of {@link Language}
	 * @return
	 * 			A special title of the series of the special title type from the {@link #seriesInfoElement}
	 */
	private String fetchTitle(TitleType titleType, Language lang) {
		NodeList titleNodes = seriesInfoElement.getElementsByTagName(TAG_TITLE);
    	
		for(int i = 0; i < titleNodes.getLength(); i++){
			Element titleElement = (Element) titleNodes.item(i);
    		Element parentNode = (Element) titleElement.getParentNode();
			
			if(parentNode.getNodeName().equalsIgnoreCase(TAG_SERIES_TITLE)){
				if(parentNode.getAttribute(ATTRIBUTE_TITLE_TYPE).equalsIgnoreCase(titleType.value())){
					if(titleElement.hasAttribute(ATTRIBUTE_LANG)){
						// A title counts only if its lang attribute equals lang.name() ignoring
						// case. Titles without lang are skipped here.
						if(titleElement.getAttribute(ATTRIBUTE_LANG).equalsIgnoreCase(lang.name())){
							return titleElement.getTextContent();		
						}
					}
				}
				
			}
		}
		
		return "";
	}
	

	/**
	 * The ID will be retrieved from the attribute {@value #ATTRIBUTE_VALRITO_ID} 
	 * of the {@link #seriesInfoElement}. 
     *
	 * @return
	 * 		the id of the Series
	 */
	@Override
	public String getId() {
		// An absent attribute gives an empty string, not null.
		return seriesInfoElement.getAttribute(ATTRIBUTE_VALRITO_ID) ;
	}
	
	
	/**
     * The number of documents available of the series inside the content of {@value #TAG_SERIAL_COUNT} Node.
     *
	 * @return
	 * 		the number of published parts of a book in a series
	 */
	@Override
	public int getSerialCount() {
		Element serialCountElement = (Element) seriesInfoElement.getElementsByTagName(TAG_SERIAL_COUNT).item(0) ; 
		// The first serial-count element is parsed as a decimal int. parseInt accepts no
		// surrounding whitespace.
		return Integer.parseInt(serialCountElement.getTextContent()) ;
	}

}
