package org.valrito.sqlite.dom;

import de.greenrobot.dao.Property;

/**
 * The first argument is the ordinal, which matches the cursor offset in readEntity and is one less
 * than the bind index in bindValues. The last argument is the table column name. The boolean is
 * false for every entry, consistent with the Void key type.
 */
public class DbDocumentDao$Properties {
	public final static Property NDID = new Property(0,
			String.class, "NDID", false, "NDID");
	public final static Property NDSID = new Property(1,
			String.class, "NDSID", false, "NDSID");
	/**
	 * Here the column name (DocumentType) differs from the entity property name (documentTypeDao),
	 * as it also does for Language and CoverImage.
	 */
	public final static Property DocumentTypeDao = new Property(2,
			String.class, "documentTypeDao", false, "DocumentType");
	public final static Property DocumentNo = new Property(3,
			int.class, "documentNo", false, "DocumentNo");
	public final static Property LanguageDao = new Property(4,
			String.class, "languageDao", false, "Language");
	public final static Property Subjects = new Property(5,
			String.class, "subjects", false, "Subjects");
	public final static Property Edition = new Property(6,
			String.class, "edition", false, "Edition");
	public final static Property Owner = new Property(7,
			String.class, "owner", false, "Owner");
	public final static Property Title = new Property(8,
			String.class, "title", false, "Title");
	public final static Property ViewTitle = new Property(9,
			String.class, "viewTitle", false, "ViewTitle");
	public final static Property Publisher = new Property(10,
			String.class, "publisher", false, "Publisher");
	public final static Property PublishDate = new Property(11,
			String.class, "publishDate", false, "PublishDate");
	public final static Property PublishPlace = new Property(12,
			String.class, "publishPlace", false, "PublishPlace");
	public final static Property Keywords = new Property(13,
			String.class, "keywords", false, "Keywords");
	public final static Property PagesNumber = new Property(14,
			int.class, "pagesNumber", false, "PagesNumber");
	/**
	 * The type is Integer rather than int, the only nullable numeric column in this table.
	 */
	public final static Property PrintNumber = new Property(15,
			Integer.class, "printNumber", false, "PrintNumber");
	public final static Property BookSize = new Property(16,
			String.class, "bookSize", false, "BookSize");
	public final static Property BookWeight = new Property(17,
			String.class, "bookWeight", false, "BookWeight");
	public final static Property ISBN10 = new Property(18,
			String.class, "ISBN10", false, "ISBN10");
	public final static Property ISBN13 = new Property(19,
			String.class, "ISBN13", false, "ISBN13");
	public final static Property Congress = new Property(20,
			String.class, "congress", false, "Congress");
	public final static Property NextID = new Property(21,
			String.class, "nextID", false, "NextID");
	/**
	 * The column is named IsFullText and holds 0 or 1. It is mapped to the boolean fullText.
	 */
	public final static Property FullText = new Property(22,
			boolean.class, "fullText", false, "IsFullText");
	public final static Property CoverImageDao = new Property(23,
			byte[].class, "coverImageDao", false, "CoverImage");
}
