package org.valrito.nbk.domain.metadata;

import java.util.List;

import org.valrito.nbk.domain.Identifier;
import org.valrito.nbk.domain.TitleType;
import org.valrito.util.Language;

/**
 * <p>
 * General interface for keeping various information such as {@code Creator}s,
 * {@code Identifier}s and associated textual fields for an entity.
 * </p>
 * 
 * @see DocumentInfo
 * @see SeriesInfo
 *
 */
interface Metadata {

	/**
	 * Package-private, so code outside this package reaches these methods through DocumentInfo or
	 * SeriesInfo.
	 */
	public abstract List<Creator> getCreators(String tag);

	public abstract String getDescription();

	public abstract String getDescription(Language language);

	public abstract String getEdition();

	public abstract String getId();

	/**
	 * Finds one identifier by scheme name, such as Identifier.Scheme.ISBN13.
	 */
	public abstract Identifier getIdentifier(String scheme);

	public abstract List<Identifier> getIdentifiers();

	public abstract Language getLanguage();

	public abstract Creator getMainCreator();

	public abstract Creator getPublisher();

	public abstract String getTitle(TitleType name);

	public abstract String getTitle(TitleType name, Language language);

}
