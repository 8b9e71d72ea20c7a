/*
 * Section variant whose number is read from a stored SectionNumber column instead of being
 * computed from its top part's position among the document's parts.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.field.DatabaseField;

class SQLiteSectionWithSecNo extends SQLiteSection {

	public static final String PROPERTY_SECTION_NUMBER = "SectionNumber";

	@DatabaseField(columnName = PROPERTY_SECTION_NUMBER)
	private int sectionNo;

	public SQLiteSectionWithSecNo() {
	}

	@Override
	public int getSectionNo() {
		return sectionNo;
	}
}
