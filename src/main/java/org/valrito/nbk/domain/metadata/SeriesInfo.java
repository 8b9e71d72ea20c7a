package org.valrito.nbk.domain.metadata;

import java.util.List;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.TitleType;
import org.valrito.util.Language;

/**
 * <p>
 * Information about a series, including {@code Creator}s, {@code Language},
 * {@code Identifier}s, titles, serialCount, etc.
 * </p>
 * 
 * @see Metadata
 * 
 */
public interface SeriesInfo extends Metadata {

	/**
	 * Redeclares part of Metadata; getDescription and getIdentifiers are still inherited.
	 */
	@Override public List<Creator> getCreators(String tag);

	@Override public String getEdition();

	@Override public String getId();

	@Override public Identifier getIdentifier(String scheme);

	@Override public Language getLanguage();

	@Override public Creator getMainCreator();

	@Override public Creator getPublisher();

	/**
	 * Number of serials in the series, an int.
	 */
	public int getSerialCount();

	@Override public String getTitle(TitleType name);

	@Override public String getTitle(TitleType name, Language language);

	public boolean isFree();

}
