/*
 * Adds document facts to the package-private Metadata contract: page counts, data, metadata and
 * schema versions, format and type, publishing details, series and modification date.
 */
package org.valrito.nbk.domain.metadata;

import java.util.Date;
import java.util.List;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.TitleType;
import org.valrito.util.Language;

/**
 * <p>
 * Extends the {@link Metadata} object with information about a document,
 * for example the {@code publishPlace}, {@code publishDate},
 * {@code pageCount}, etc.
 * </p>
 * 
 * @see Metadata
 * @see SeriesInfo
 */
public interface DocumentInfo extends Metadata {

	/**
	 * Kept apart from getPageCount below, so the two values need not be equal.
	 */
	public int getAvailablePageCount();

	@Override public List<Creator> getCreators(String tag);

	public int getDataVersion();

	@Override
	public String getDescription();

	@Override
	public String getDescription(Language language);

	public DocType getDocumentType();

	@Override
	public String getEdition();

	/**
	 * getFormat gives the file format with its extension and sample flag, while getDocumentType
	 * gives the kind of content, such as book or newspaper.
	 */
	public DocFormat getFormat();

	@Override
	public String getId();

	@Override public Identifier getIdentifier(String scheme);

	@Override public List<Identifier> getIdentifiers();

	@Override public Language getLanguage();

	@Override public Creator getMainCreator();
	
	public int getMetadataVersion();

	/**
	 * The modified date is a Date, while the publish date below is a plain String.
	 */
	public Date getModifiedDate();

	public int getPageCount();

	public String getPublishDate();

	public String getPublishPlace();

	@Override
	public Creator getPublisher();

	public String getSchemaVersion();

	public int getSerialNo();

	public SeriesInfo getSeriesInfo();

	@Override public String getTitle(TitleType type);

	@Override public String getTitle(TitleType type, Language language);

}
