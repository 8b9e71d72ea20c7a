/*
 * Orders items of a single story by serial number and rejects items from different stories with an
 * exception; one static instance is shared through getInstance.
 */
package org.valrito.nbk.domain;

import java.util.Comparator;

public class DocItemComparator implements Comparator<DocItem> {
	
	private static Comparator<DocItem> singletonInstance = new DocItemComparator();

	@Override
	public int compare(DocItem a, DocItem b) {
		if(!a.getStory().equals(b.getStory())) {
			throw new IllegalArgumentException("items are not int the same story");
		}
		// Serials 3 and 7 give -4, so the first item sorts before the second.
		return a.getSerialNo() - b.getSerialNo();
	}
	
	public static Comparator<DocItem> getInstance() {
		return singletonInstance;
	}

}
