/*
 * Three search kinds, each tied to a string resource; toString resolves that resource through
 * ReaderApp.appContext, which must be set first.
 */
package org.valrito.noorreader.search;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public enum SearchType {
	BOOK_CONTENT(R.string.book_content),
	BOOK_TITLE(R.string.series),
	BOOK_AUTHOR(R.string.order_by_author_label);

	private int titleResId;

	SearchType(int titleResId) {
		this.titleResId = titleResId;
	}

	@Override
	public String toString() {
		return ReaderApp.appContext.getString(titleResId);
	}
}
