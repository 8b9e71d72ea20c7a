package org.valrito.nbk.domain.metadata;

import java.util.List;

import org.valrito.util.Language;

/**
 * <p>
 * Creator of the content of a document, with its name and roles.
 * </p>
 * 
 * @see Metadata
 *
 */
public interface Creator {

	public String getId();

	public String getName();

	/**
	 * Name in the given language; getName() takes no language.
	 */
	public String getName(Language language);

	public List<String> getRoles();

	public boolean isMain();

}
