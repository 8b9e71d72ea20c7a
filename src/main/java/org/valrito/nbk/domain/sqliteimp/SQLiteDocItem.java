/*
 * Represents one row of the DocItem table as a DocItem, a numbered piece of content belonging to a
 * section and a story. The stored bytes are decoded on first use with the owning SQLiteDocument's
 * decoder and cached. ItemRange presents the whole item as a range, and endnote and footnote
 * references are pulled out of it by SAX parsing. next and previous step to neighbouring ids and
 * stop at story boundaries.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Endnote;
import org.valrito.nbk.domain.Footnote;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.utils.Decoder;
import org.valrito.nbk.utils.OrmliteUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@DatabaseTable(tableName = "DocItem")
class SQLiteDocItem extends BaseDaoEnabledEx<SQLiteDocItem, Integer> implements DocItem {

	public static final String PROPERTY_ITEM_NO = "ItemNo";
	public static final String PROPERTY_ID = "Id";
	public static final String PROPERTY_SECTION = "SectionId";
	public static final String PROPERTY_STORY = "StoryId";
	public static final String PROPERTY_LENGTH = "Length";
	public static final String PROPERTY_CONTEXT = "Context";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	@DatabaseField(columnName = PROPERTY_ITEM_NO, unique = true, canBeNull = false)
	private String itemNo;
	@DatabaseField(columnName = PROPERTY_SECTION,
			canBeNull = false, foreign = true)
	private SQLiteSection section;
	/**
	 * Stored as the enum's ordinal, so reordering Story constants changes what existing rows read
	 * back as.
	 */
	@DatabaseField(columnName = PROPERTY_STORY, dataType = DataType.ENUM_INTEGER)
	private Story story;
	@DatabaseField(columnName = PROPERTY_LENGTH, canBeNull = false)
	private int length;
	@DatabaseField(columnName = PROPERTY_CONTEXT, dataType = DataType.BYTE_ARRAY)
	private byte[] context;

	/**
	 * Not a database field; it stays null until getContext fills it.
	 */
	private String decryptedContext = null;

	public SQLiteDocItem() {
		super();
	}

	public int getId() {
		return id;
	}

	@Override
	public String getItemNo() {
		return itemNo;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Return default serial number of this object that is same as {@link #getId()}
	 */
	@Override
	public int getSerialNo() {
		return getId();
	}

	@Override
	public Story getStory() {
		return story;
	}

	@Override
	public Section getSection() {
		try {
			// An ORMLite foreign field holds only the section's id until refreshed; refreshOnce
			// loads the rest once, and a failed refresh still returns the partly filled section.
			section.refreshOnce();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return section;
	}

	@Override
	public Range getRange() {
		if (story == null)
			throw new IllegalStateException("item's story is null!");

		return new ItemRange();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		try {
		// Equal only when o comes from the same connection source and has the same id; any
		// exception, including a failed cast, yields false.
		eq = OrmliteUtils.isDaoObjectOfConnection(o, getDao().getConnectionSource())
				&& getId() == ((SQLiteDocItem) o).getId();
		} catch (Exception e) {
		}
		return eq;
	}

	@Override
	public int hashCode() {
		return getId();
	}

	public String getContext() {

		if (decryptedContext == null) {
			String ds = null;
			SQLiteDocument doc = SQLiteDocument.getDocument(getDao().getConnectionSource());
			Decoder decoder = doc.getDecoder();
			// Null or empty bytes give "" without the decoder; with no decoder the bytes become
			// text in the platform default charset.
			if (context == null || context.length == 0)
				ds = "";
			else
				ds = decoder != null ? decoder.decode(context) : new String(context);

			return (decryptedContext = ds);
		}
		return decryptedContext;
	}

	public class ItemRange extends SQLiteRange {

		public ItemRange() {
			// Runs from offset 0 to offset length within this same item, covering all of it.
			super(SQLiteDocItem.this, 0, SQLiteDocItem.this, SQLiteDocItem.this.length);
		}

		@Override
		public boolean isEmpty() {
			return (startItem == null || SQLiteDocItem.this.length == 0);
		}

		@Override
		public String getXml() {
			return isEmpty() ? "" : SQLiteDocItem.this.getContext();
		}

		@Override
		public List<DocItem> getItems() {
			ArrayList<DocItem> items = new ArrayList<DocItem>(1);
			items.add(SQLiteDocItem.this);
			return items;
		}

		@Override
		public List<Endnote> getEndnotes() {
			// Wrapping in one range element lets a fragment with several top-level elements, such
			// as text followed by two lendnote tags, parse as a single document.
			StringBuilder xml = new StringBuilder("<range>");
			xml.append(getXml()).append("</range>");
			StringReader rd = new StringReader(xml.toString());
			// If parsing throws, this empty list is returned instead of an error.
			List<Endnote> noteLst = Collections.<Endnote> emptyList();
			try {
				SAXParser saxp = SAXParserFactory.newInstance().newSAXParser();
				GatherTagHandler gtag = new GatherTagHandler("lendnote");

				saxp.parse(new InputSource(rd), gtag);
				noteLst = new ArrayList<Endnote>();
				for (xNode n : gtag.getListNode()) {
					Map<String, String> attrsMap = n.getAttributes();
					// Each lendnote element's noteId attribute becomes an endnote tied to this
					// item.
					noteLst.add(new SQLiteEndnote(attrsMap.get("noteId"), SQLiteDocItem.this));
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return noteLst;
		}

		@Override
		public List<Footnote> getFootnotes() {
			StringBuilder xml = new StringBuilder("<range>");
			xml.append(getXml()).append("</range>");
			ByteArrayInputStream bis = new ByteArrayInputStream(xml.toString().getBytes());
			InputSource source = new InputSource(bis);
			// A parse failure leaves this list empty, since notes are added only after the parse
			// completes.
			List<Footnote> noteLst = new ArrayList<Footnote>();
			try {
				SAXParser saxp = SAXParserFactory.newInstance().newSAXParser();
				GatherTagHandler gtag = new GatherTagHandler("lfootnote");
				saxp.parse(source, gtag);
				for (xNode n : gtag.getListNode()) {
					Map<String, String> attrsMap = n.getAttributes();
					noteLst.add(new SQLiteFootnote(attrsMap.get("noteId"), SQLiteDocItem.this));
				}

			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return noteLst;
		}

	}

	/**
	 * @see org.valrito.nbk.domain.DocItem#next()
	 */
	@Override
	public SQLiteDocItem next() {
		try {
			// Fetches the next id, e.g. 8 after 7, returning it only when it shares this story; a
			// missing row or null story throws inside the try, so the result is null.
			SQLiteDocItem nextItem = getDao().queryForId(getId() + 1);

			if (nextItem.getStory().equals(getStory()))
				return nextItem;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @see org.valrito.nbk.domain.DocItem#previous()
	 */
	@Override
	public SQLiteDocItem previous() {
		try {
			// Same as next with id minus one, giving null at a story's start.
			SQLiteDocItem previousItem = getDao().queryForId(getId() - 1);

			if (previousItem.getStory().equals(getStory()))
				return previousItem;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
