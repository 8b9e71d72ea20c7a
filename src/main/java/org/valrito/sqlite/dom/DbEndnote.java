/*
 * Represents an endnote as a reference id plus the DocItem whose XML holds its text. getRange
 * locates the note's element in that XML. getReferenceRange loads the DocItem whose ItemId equals
 * refId and returns its range only when its story type is ENDNOTE.
 */
package org.valrito.sqlite.dom;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DocItem;
import unnamed.Range;
import unnamed.StoryType;

public class DbEndnote {

	private String refId;
	private DocItem docItem;
	
	public DbEndnote(String refId, DocItem docItem) {
		this.refId = refId;
		this.docItem = docItem;
	}
	
	public String getRefId() {
		return refId;
	}

	/**
	 * Takes the first lendnote element whose noteId equals refId. The returned start and end cover
	 * the whole element, tags included, and null means no element matched.
	 */
	public Range getRange() {
		// Regex to find the range of the endNote in docItem.
		Matcher m = Pattern.compile("<lendnote(\\s*)noteId=\"" + refId + "\">(.+?)</lendnote>", Pattern.DOTALL).matcher(docItem.getRange().getXml());
		if (!m.find())
			return null;

		return new DbRange(m.start(), m.end(), docItem.getRange().storyType(), docItem.getRange().storyName(),
				docItem, docItem);

	}
	
	public Range getReferenceRange() {		
		DocItem endnoteRef = DbDocument.getSession().getDbDocItemDao().queryBuilder().where(DbDocItemDao.Properties.ItemId.eq(refId)).build().unique();
		if (endnoteRef.getRange().storyType() == StoryType.ENDNOTE)
			return endnoteRef.getRange();
		else
			return null;
	}

	public DocItem getDocItem() {
		return docItem;
	}

}
