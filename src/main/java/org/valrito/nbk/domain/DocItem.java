package org.valrito.nbk.domain;

/**
 * <p>
 * 	An item of a {@link Document}. Each {@code DocItem} belongs to a
 * 	{@link Story}, has a serial number in that {@code Story} and an item
 * 	number.
 * </p>
 */
public interface DocItem {

	public String getItemNo();

	public Range getRange();

	public Section getSection();

	/**
	 * Order within the story; DocItemComparator sorts items by this value.
	 */
	public int getSerialNo();

	public Story getStory();

	public DocItem next();

	public DocItem previous();

}
