/*
 * Wraps a footnote as a reference id plus the DocItem whose XML holds its text, and implements
 * HasReferenceRange. getRange matches the lfootnote element for refId. getReferenceRange loads the
 * DocItem with ItemId equal to refId and returns its range only when its story type is FOOTNOTE.
 */
package org.valrito.sqlite.dom;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DocItem;
import unnamed.HasReferenceRange;
import unnamed.Range;
import unnamed.StoryType;

public class DbFootnote implements HasReferenceRange {

	private String refId;
	private DocItem docItem;

	public DbFootnote(String refId, DocItem docItem) {
		this.refId = refId;
		this.docItem = docItem;
	}

	public String getRefId() {
		return refId;
	}

	/**
	 * DOTALL lets the note body span line breaks, and the lazy .+? stops at the first closing tag.
	 */
	public Range getRange() {
		// Regex to find the range of the footnote in docItem.
		Matcher m = Pattern.compile("<lfootnote(\\s*)noteId=\"" + refId + "\">(.+?)</lfootnote>", Pattern.DOTALL).matcher(
				docItem.getRange().getXml());
		if (!m.find())
			return null;

		return new DbRange(m.start(), m.end(), docItem.getRange().storyType(), docItem.getRange().storyName(),
				docItem, docItem);

	}

	@Override
	public Range getReferenceRange() {
		DocItem footnoteRefId = DbDocument.getSession().getDbDocItemDao().queryBuilder().where(DbDocItemDao.Properties.ItemId.eq(refId)).build().unique();
		if (footnoteRefId.getRange().storyType() == StoryType.FOOTNOTE)
			return footnoteRefId.getRange();
		else
			return null;

	}

	public DocItem getDocItem() {
		return docItem;
	}
}
