/*
 * Models a mutable span of a story, running from a start position (item plus offset) to an end
 * position, and reads its stored items through ORMLite DAOs. Content methods select the item rows
 * whose Id lies between the two endpoints and cut the first and last item's stored XML at the
 * offsets. When a cut leaves the XML unbalanced, they SAX-parse the cut part and add the missing
 * open or close tags. Plain text, footnotes, endnotes and the full XML are all built from that
 * trimmed XML. Page and TOC lookups query the page-break and TOC tables for the endpoint items.
 * The move methods rewrite the public endpoint fields in place, so every later call sees the moved
 * range.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.DocItemComparator;
import org.valrito.nbk.domain.Endnote;
import org.valrito.nbk.domain.Footnote;
import org.valrito.nbk.domain.Hyperlink;
import org.valrito.nbk.domain.Image;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Paragraph;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;
import org.valrito.nbk.domain.TextUnit;
import org.valrito.nbk.domain.TocNode;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.ReadOnlyListView;
import unnamed.StringChecks;

/**
 * @Description SQLite implementation of {@link Range} interface.
 */
class SQLiteRange implements Range {
	
	/**
	 * SAX handler that keeps a stack of the elements open at the current parse point. When parsing
	 * a cut fragment stops with an error, the stack still holds every tag that was opened but not
	 * closed before the cut.
	 */
	public static class ValidateXmlHandler extends DefaultHandler {
		private Stack<xNode> stkElement;
		
		public ValidateXmlHandler() {
			stkElement = new Stack<xNode>();
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Pops only when the closing name matches the innermost open element, so the stack
			// mirrors the nesting at the point where parsing stopped.
			if (this.stkElement.peek().qName.equals(qName))
				this.stkElement.pop();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each start tag is captured with its attributes so it can later be written out again
			// in full.
			xNode node = new xNode(qName, attributes);
			this.stkElement.push(node);
			
		}
		
		public Stack<xNode> getStack() {
			return this.stkElement;
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
	}
	
	/**
	 * SAX handler that collects every element with the given name, compared without regard to
	 * case, wherever it appears in the parsed XML.
	 */
	public static class GatherTagHandler extends DefaultHandler {
		
		private String tagName;
		private List<xNode> listNode;
		
		public GatherTagHandler(String tagName) {
			this.tagName = tagName;
			listNode = new ArrayList<xNode>();
		}
		
		@Override
		public void startElement(String uri, String localName, String tagName,
				Attributes attributes) throws SAXException {
			if (tagName.toLowerCase().equalsIgnoreCase(this.tagName)) {
				xNode node = new xNode(tagName, attributes);
				this.listNode.add(node);
			}
		}
		
		public List<xNode> getListNode() {
			return listNode;
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
		}
	}
	
	/**
	 * Copy of one element's qualified name and attributes, kept after the SAX callback that
	 * produced it has returned.
	 */
	public static class xNode {
		
		private String qName;
		private Map<String, String> attributes;
		
		public xNode(String qName, Attributes attributes) {
			
			this.attributes = new HashMap<String, String>();
			this.qName = qName;
			// The values are copied into a map because a SAX Attributes object is only valid
			// during the startElement call that receives it.
			for (int i = 0; i < attributes.getLength(); i++) {
				this.attributes.put(attributes.getQName(i), attributes.getValue(i));
			}
		}
		
		public Map<String, String> getAttributes() {
			// Returns a copy, so callers can change the map without touching the stored
			// attributes.
			return new HashMap<String, String>(attributes);
		}
		
		public String getQName() {
			return qName;
		}
	}
	
	/**
	 * Leaves both items and the story null, so isEmpty reports true.
	 */
	public SQLiteRange() {
	}
	
	/**
	 * Throws IllegalArgumentException when the stories differ, so it never actually returns false.
	 */
	private static boolean checkInSameStory(Range range1, Range range2) {
		if (!range1.getStory().equals(range2.getStory()))
			throw new IllegalArgumentException("ranges are not int the same story");
		return true;
	}
	
	/**
	 * Turns the open-element stack into the tags needed to balance a cut fragment, and empties the
	 * stack while doing so. With install set it rebuilds the start tags, outermost first.
	 * Otherwise it builds the closing tags, innermost first.
	 */
	private String extractToValidatingXml(Stack<xNode> stk, boolean install) {
		String tag = "";
		
		if (install) {
			// rebuild the still-open start tags in front of the text
			while (!stk.isEmpty()) {
				xNode node = stk.pop();
				String openTag = "<" + node.getQName();
				for (Map.Entry<String, String> entry : node.getAttributes().entrySet()) {
					openTag += " " + entry.getKey() + "=\"" + escapeAttr(entry.getValue()) + "\"";
				}
				// Each popped node is put in front of the tags built so far. For a stack of body
				// then p (p on top), p is popped first to give "<p>", and then body gives
				// "<body><p>".
				tag = openTag + ">" + tag;
			}
		}
		else {
			// close the still-open tags after the text
			while (!stk.isEmpty()) {
				xNode node = stk.pop();
				// The innermost element is closed first: the same stack gives "</p></body>".
				tag += "</" + node.getQName() + ">";
			}
			
		}
		return tag;
		
	}
	
	private static String escapeAttr(String value) {
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped a second time. For example, a"b becomes a&quot;b.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
	
	// find a special Tag in xml
	private List<xNode> findTag(String xml, String tagName) {
		// Stays an empty list if parsing fails for any reason, including XML that is not
		// well-formed.
		List<xNode> results = Collections.emptyList();
		
		Reader reader = new StringReader(xml);
		InputSource is = new InputSource(reader);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			GatherTagHandler gtHandler = new GatherTagHandler(tagName);
			parser.parse(is, gtHandler);
			// The gathered nodes are taken only after a complete parse. A parse error discards the
			// nodes that were already gathered.
			results = gtHandler.getListNode();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return results;
	}
	
	/**
	 * Returns an item's stored XML with the endpoint cuts applied. Offsets are used as character
	 * indexes into that stored string.
	 */
	private String getItemXML(SQLiteDocItem item) {
		String xml = item.getContext();
		
		if (!StringChecks.isEmpty(xml)) {
			// The end cut is done before the start cut. Cutting only the tail and appending close
			// tags leaves the text before endOffset where it was, so startOffset still points at
			// the right character when start and end are the same item.
			if (item.getId() == endItem.getId())
				xml = validateSubXmlItem(xml, 0, endOffset, false);
		}
		if (!StringChecks.isEmpty(xml)) {
			// Keeps the part of the item from startOffset on and puts back in front of it any tags
			// opened before startOffset.
			if (item.getId() == startItem.getId())
				xml = validateSubXmlItem(xml, 0, startOffset, true);
		}
		
		return xml;
	}
	
	/**
	 * Lists the items covered by the range. An empty range gives an empty list, and start equal to
	 * end gives a single-element list. Otherwise the rows with Id from the start item's to the end
	 * item's, inclusive, are returned. The result is null if that query throws.
	 */
	private List<SQLiteDocItem> getItemsInternal() {
		List<SQLiteDocItem> results = null;
		if (!this.isEmpty()) {
			if (startItem.equals(this.endItem))
				results = Arrays.asList(startItem);
			else
				try {
					results = startItem.getDao().queryBuilder().where().ge("Id", startItem.getId()).and().le("Id",
							endItem.getId()).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		else
			results = Collections.emptyList();
		
		return results;
	}
	
	/**
	 * Cuts xml at ed and parses the prefix [st, ed) to find out whether the cut broke the tag
	 * nesting. Callers always pass st as 0. With install set the kept part is the tail after ed;
	 * otherwise it is the prefix.
	 */
	private String validateSubXmlItem(String xml, int st, int ed, boolean install) {
		ValidateXmlHandler vxHandler = new ValidateXmlHandler();
		String itemXml = xml.substring(st, ed);
		// If the prefix parses without error, the chosen part is returned unchanged.
		String subXmlInRange = install ? xml.substring(ed, xml.length()) : itemXml;
		
		Reader reader = new StringReader(itemXml);
		InputSource is = new InputSource(reader);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			parser.parse(is, vxHandler);
		} catch (SAXException e) {
			// the cut fragment is not well-formed: balance it with the open tags
			String extractTag = this.extractToValidatingXml(vxHandler.getStack(), install);
			// Example: for xml "<p>ab<i>cd</i></p>" and ed 5, the prefix "<p>ab" fails with p
			// still open. With install set the result is "<p><i>cd</i></p>"; without it the result
			// is "<p>ab</p>".
			if (install) {
				xml = xml.substring(ed, xml.length());
				subXmlInRange = extractTag + xml;
			}
			else {
				subXmlInRange = itemXml + extractTag;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return subXmlInRange;
	}
	
	/**
	 * Throws if both items are given but belong to different stories. The story is set only when
	 * both items are non-null, so a range missing either item stays empty.
	 */
	public SQLiteRange(SQLiteDocItem startItem, int startOffset, SQLiteDocItem endItem, int endOffset) {
		if (startItem != null && endItem != null) {
			if (!startItem.getStory().equals(endItem.getStory()))
				throw new IllegalArgumentException("startItem and lastItems should be in the same Story");
			this.story = startItem.getStory();
		}
		this.startItem = startItem;
		this.startOffset = startOffset;
		this.endItem = endItem;
		this.endOffset = endOffset;
	}
	
	/**
	 * These endpoint fields are public, and the move methods change them directly.
	 */
	public SQLiteDocItem startItem;
	public SQLiteDocItem endItem;
	public int startOffset;
	public int endOffset;
	public Story story;
	
	@Override
	public int compareToEnd(DocItem item, int offset) {
		// Items are compared first. Only within the same item does the offset decide. For example,
		// offset 3 against an endOffset of 7 in the same item gives -4.
		int docItemComparing = DocItemComparator.getInstance().compare(item, this.endItem);
		if (docItemComparing != 0)
			return docItemComparing;
		else
			return offset - this.endOffset;
	}
	
	@Override
	public int compareToStart(DocItem item, int offset) {
		int docItemComparing = DocItemComparator.getInstance().compare(item, this.startItem);
		if (docItemComparing != 0)
			return docItemComparing;
		else
			return offset - this.startOffset;
	}
	
	@Override
	public boolean contains(DocItem item, int offset) {
		// The range is half-open: the start position is inside it and the end position is not.
		// With start (A,2) and end (A,5), offset 2 is contained and offset 5 is not.
		return compareToStart(item, offset) >= 0 && compareToEnd(item, offset) < 0;
	}
	
	@Override
	public boolean containsRange(Range range) {
		// Because the end is exclusive, the other range's last covered character is at endOffset -
		// 1, and that position is the one tested.
		return this.contains(range.getStartItem(), range.getStartOffset()) && this.contains(range.getEndItem(),
				range.getEndOffset() - 1);
	}
	
	@Override
	public List<Footnote> getFootnotes() {
		// Searches each item's trimmed XML for lfootnote elements, so a note tag cut off by an
		// endpoint is not counted. Each match becomes a footnote tied to the item it was found in.
		List<SQLiteDocItem> items = getItemsInternal();
		List<Footnote> footnotes = new ArrayList<Footnote>();
		
		for (int i = 0; i < items.size(); i++) {
			SQLiteDocItem item = items.get(i);
			String xml = getItemXML(item);
			List<xNode> nodes = findTag(xml, "lfootnote");
			for (xNode node : nodes) {
				Map<String, String> attr = node.getAttributes();
				// A tag without a noteId attribute gives a null id.
				String noteId = attr.get("noteId");
				SQLiteFootnote footnote = new SQLiteFootnote(noteId, item);
				footnotes.add(footnote);
			}
		}
		return footnotes;
	}
	
	@Override
	public List<Endnote> getEndnotes() {
		// Works the same way as getFootnotes, using lendnote elements.
		List<SQLiteDocItem> items = getItemsInternal();
		List<Endnote> endnotes = new ArrayList<Endnote>();
		
		for (int i = 0; i < items.size(); i++) {
			SQLiteDocItem item = items.get(i);
			String xml = getItemXML(item);
			List<xNode> nodes = findTag(xml, "lendnote");
			for (xNode node : nodes) {
				Map<String, String> attr = node.getAttributes();
				String noteId = attr.get("noteId");
				SQLiteEndnote endnote = new SQLiteEndnote(noteId, item);
				endnotes.add(endnote);
			}
		}
		return endnotes;
	}
	
	@Override
	public DocItem getItem(int index) {
		// Returns null for an empty range, for an index that lands outside the range, or when the
		// query fails.
		SQLiteDocItem docItem = null;
		boolean isValid = true;
		
		if (!this.isEmpty()) {
			if (index == 0)
				docItem = this.startItem;
			else
				try {
					// Takes the first row whose Id is at least the start item's Id plus index. For
					// example, start Id 10 and index 3 selects the first row with Id 13 or more.
					docItem = startItem.getDao().queryBuilder().where().ge("Id",
							startItem.getId() + index).queryForFirst();
					// The row found by Id is then checked against the start and end serial
					// numbers, and a row outside them is rejected.
					if (docItem == null || docItem.getSerialNo() < startItem.getSerialNo())
						isValid = false;
					else if (docItem.getSerialNo() > endItem.getSerialNo())
						isValid = false;
					if (isValid == false)
						docItem = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return docItem;
	}
	
	@Override
	public List<DocItem> getItems() {
		// Callers get a read-only view over the internal list.
		return new ReadOnlyListView<DocItem>(getItemsInternal());
	}
	
	@Override
	public List<Page> getPages() {
		try {
			// Both endpoint pages must be found. Otherwise, or when a query fails, a new empty
			// list is returned.
			SQLitePage startPage = this.getStartPage();
			SQLitePage endPage = this.getEndPage();
			if (startPage != null && endPage != null) {
				Dao<SQLitePage, Integer> daoPage = DaoManager.createDao(startItem.getDao().getConnectionSource(),
						SQLitePage.class);
				// The pages are selected by an Id range running from the start page to the end
				// page, inclusive.
				List<SQLitePage> pages = daoPage.queryBuilder().where().ge("Id", startPage.getId()).and().le("Id",
						endPage.getId()).query();
				return new ReadOnlyListView<Page>(pages);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Page>();
	}
	
	@Override
	public String getPlainText() {
		String xml = this.getXml();
		int len = xml.length();
		StringBuilder strBuilder = new StringBuilder();
		char ch;
		int tagDepth = 0, i = 0;
		
		// tagDepth counts '<' minus '>', so every character inside a tag is dropped. Example:
		// "a&amp;b<i>c</i>" gives "a&bc". Only the five entities listed here are decoded.
		while (i < len) {
			ch = xml.charAt(i);
			switch (ch) {
				case '<':
					tagDepth++;
					break;
				case '>':
					tagDepth--;
					break;
				case '&':
					// entities are decoded only outside tags; an unknown one drops the '&'
					if (tagDepth != 0)
						break;
					if (xml.startsWith("&amp;", i)) {
						strBuilder.append('&');
						// Moves i to the entity's last character, because the i++ at the end of
						// the loop then steps past the ';'. For "&amp;", i grows by 4 and then by
						// 1 more.
						i += "&amp;".length() - 1;
					} else if (xml.startsWith("&apos;", i)) {
						strBuilder.append('\'');
						i += "&apos;".length() - 1;
					} else if (xml.startsWith("&quot;", i)) {
						strBuilder.append('\"');
						i += "&quot;".length() - 1;
					} else if (xml.startsWith("&gt;", i)) {
						strBuilder.append('>');
						i += "&gt;".length() - 1;
					} else if (xml.startsWith("&lt;", i)) {
						strBuilder.append('<');
						i += "&lt;".length() - 1;
					}
					break;
				default:
					// Text characters are kept only outside tags, so attribute values never reach
					// the output.
					if (tagDepth == 0)
						strBuilder.append(xml.charAt(i));
					break;
			} //end switch
			i++;
		} //end while
		
		return strBuilder.toString();
		
	}
	
	@Override
	public TocNode getStartToc() {
		// Returns null for an empty range or when a query fails.
		if (this.isEmpty())
			return null;
		
		try {
			// get candidate
			SQLiteToc lastCandidate = null;
			Dao<SQLiteToc, Integer> daoToc = DaoManager.createDao(this.startItem.getDao().getConnectionSource(),
					SQLiteToc.class);
			List<SQLiteToc> lstTocs = daoToc.queryBuilder().orderBy("StartOffset", true).where()
					.eq("DocItemId", this.startItem).query();
			
			// The query returns TOC entries in offset order. It keeps the last
			// entry that starts at or before startOffset, or one separated from it only by
			// whitespace. The first entry with visible text between them stops the search.
			for (SQLiteToc item : lstTocs) {
				if (item.getStartOffset() > this.startOffset) {
					// Checks the text between startOffset and this entry. For example, with
					// startOffset 10 and entries at 4 and 12 separated from it only by spaces, the
					// entry at 12 is chosen.
					Range rng = new SQLiteRange(this.startItem, this.startOffset, this.startItem, item.getStartOffset());
					String rngStr = rng.getPlainText().trim();
					if (rngStr.length() != 0)
						break;
				}
				lastCandidate = item;
				
			}
			// we have a candidate
			if (lastCandidate != null)
				return lastCandidate;
			
			// we could not find a toc in same level so we will return nearest
			// one
			daoToc = DaoManager.createDao(this.startItem.getDao().getConnectionSource(), SQLiteToc.class);
			QueryBuilder<SQLiteToc, Integer> qb = daoToc.queryBuilder();
			// When the start item has no TOC entries, this selects an entry from an earlier item,
			// choosing the one with the highest DocItemId.
			qb.where().lt("DocItemId", this.startItem);
			qb.orderBy("DocItemId", false);
			lastCandidate = qb.queryForFirst();
			if (lastCandidate != null)
				return lastCandidate;
			
			// As a last resort it returns the TOC row with id 1, which is null if that row does
			// not exist.
			return daoToc.queryForId(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String getXml() {
		// Concatenates the trimmed XML of each covered item in query order. Only the first and
		// last items are cut.
		if (isEmpty())
			return "";
		String xmlString = "";
		List<SQLiteDocItem> items = getItemsInternal();
		for (int i = 0; i < items.size(); i++)
			xmlString += getItemXML(items.get(i));
		
		return xmlString;
	}
	
	@Override
	public boolean isEmpty() {
		// A range is non-empty only when both items and the story are set and the end serial is
		// not before the start serial. When both serials are equal, endOffset must also be greater
		// than startOffset. For example, offsets 5 and 5 in the same item give an empty range.
		if (startItem != null && endItem != null && story != null &&
				(endItem.getSerialNo() >= startItem.getSerialNo()) &&
				!((endItem.getSerialNo() == startItem.getSerialNo()) &&
						(endOffset <= startOffset)))
			
			return false;
		return true;
	}
	
	@Override
	public boolean isEqual(Range range) {
		// Both endpoints must match exactly, item and offset alike.
		return compareToStart(range.getStartItem(), range.getStartOffset()) == 0 &&
				compareToEnd(range.getEndItem(), range.getEndOffset()) == 0;
	}
	
	@Override
	public boolean isOverlappedBy(Range range) {
		// Throws for ranges in different stories. The first two checks find either endpoint of
		// this range inside the other range. The third check catches the other range starting
		// inside this one, which covers the case where it lies wholly within this range.
		checkInSameStory(this, range);
		return (range.contains(getStartItem(), getStartOffset()) ||
				range.contains(getEndItem(), getEndOffset() - 1) ||
				this.contains(range.getStartItem(), range.getStartOffset()));
	}
	
	@Override
	public int moveEnd(int count) {
		if (this.isEmpty())
			return 0;
		
		boolean isPozCount = count > 0;
		int totalMv = 0;
		SQLiteDocItem currentItem = this.endItem;
		
		if (isPozCount) {
			while (totalMv < count) {
				int nedMv = count - totalMv;
				int mv = 0;
				
				if (currentItem.equals(this.endItem)) {
					// ----++--->
					int itemLen = currentItem.getLength();
					// Example: end item length 10, endOffset 7, count 5. This step moves 3 to
					// reach offset 10, then the next item is entered at offset 0 and the last 2
					// characters give endOffset 2, for a total of 5.
					mv = Math.min(itemLen - this.endOffset, nedMv);
					totalMv += mv;
					this.endOffset += mv;
				} else {
					// ---+++++->
					int itemLen = currentItem.getLength();
					mv = Math.min(itemLen, nedMv);
					totalMv += mv;
					this.endOffset += mv;
				}
				if (totalMv < count) {
					// Runs only when characters remain to move. If there is no next item, the
					// partial total is returned.
					currentItem = currentItem.next();
					if (currentItem != null) {
						this.endItem = currentItem;
						this.endOffset = 0;
					}
					else {
						return totalMv;
					}
				}
			}
		} else {
			while (totalMv < Math.abs(count)) {
				int nedMv = Math.abs(count) - totalMv;
				int mv = 0;
				
				// When start and end share one item, the end can only come back as far as
				// startOffset. The range therefore never inverts, and the loop stops even if part
				// of count remains.
				if (this.startItem.equals(this.endItem)) {
					mv = Math.min(this.endOffset - this.startOffset, nedMv);
					totalMv += mv;
					this.endOffset -= mv;
					break;
				}
				
				if (currentItem.equals(this.startItem)) {
					// -++++++--->
					mv = Math.min(currentItem.getLength() - this.startOffset, nedMv);
					totalMv += mv;
					this.endOffset -= mv;
					break;
				} else if (currentItem.equals(this.endItem)) {
					// ----+++--->
					mv = Math.min(this.endOffset, nedMv);
					totalMv += mv;
					this.endOffset -= mv;
				} else {
					// ---+++++--->
					mv = Math.min(currentItem.getLength(), nedMv);
					totalMv += mv;
					this.endOffset -= mv;
				}
				
				if (totalMv < Math.abs(count)) {
					// Steps back to the previous item and places the end at its last position.
					// Example: start (A,3) with A of length 8, end (B,2), count -6. Moving 2
					// reaches (B,0), the end becomes (A,8), and the same-item branch then moves 4
					// more to (A,4).
					currentItem = currentItem.previous();
					if (currentItem != null) {
						this.endItem = currentItem;
						this.endOffset = this.endItem.getLength();
					}
					else
						return totalMv;
				}
			}
		}
		
		return totalMv;
	}
	
	@Override
	public int moveStart(int count) {
		if (this.isEmpty())
			return 0;
		
		boolean isPozCount = count > 0;
		int totalMv = 0;
		SQLiteDocItem currentItem = this.startItem;
		
		if (isPozCount) {
			while (totalMv < count) {
				int nedMv = count - totalMv;
				int mv = 0;
				
				// Within a single item, the start can advance at most to endOffset. For example,
				// offsets 2 and 6 with count 10 move the start 4 places to offset 6.
				if (this.startItem.equals(this.endItem)) {
					// ---->---+++++
					mv = Math.min(this.endOffset - this.startOffset, nedMv);
					totalMv += mv;
					this.startOffset += mv;
					break;
				}
				
				// Once the start has reached the end item, it can advance no further than
				// endOffset, and the loop ends.
				if (currentItem.equals(this.endItem)) {
					// ---+++++++
					mv = Math.min(this.endOffset, nedMv);
					totalMv += mv;
					this.startOffset += mv;
					break;
				} else if (currentItem.equals(this.startItem)) {
					// --->----++++
					int itemLen = currentItem.getLength();
					mv = Math.min(itemLen - this.startOffset, nedMv);
					totalMv += mv;
					this.startOffset += mv;
				} else {
					// ---++++
					int itemLen = currentItem.getLength();
					mv = Math.min(itemLen, nedMv);
					totalMv += mv;
					this.startOffset += mv;
				}
				if (totalMv < count) {
					// Moves to the next item at offset 0 while characters remain to move. If there
					// is no next item, the partial total is returned.
					currentItem = currentItem.next();
					if (currentItem != null) {
						this.startItem = currentItem;
						this.startOffset = 0;
					}
					else {
						return totalMv;
					}
				}
			}
		} else {
			while (totalMv < Math.abs(count)) {
				int nedMv = Math.abs(count) - totalMv;
				int mv = 0;
				
				// Moving backward has no bound from the end, so the only limit is the first item
				// of the story.
				if (currentItem.equals(this.startItem)) {
					// ---o++++
					mv = Math.min(this.startOffset, nedMv);
					totalMv += mv;
					this.startOffset -= mv;
				} else {
					// -+++++
					int itemLen = currentItem.getLength();
					mv = Math.min(itemLen, nedMv);
					totalMv += mv;
					this.startOffset -= mv;
				}
				
				if (totalMv < Math.abs(count)) {
					// The start lands at the previous item's length, and the next pass steps back
					// from there.
					currentItem = currentItem.previous();
					if (currentItem != null) {
						this.startItem = currentItem;
						this.startOffset = this.startItem.getLength();
					}
					else
						return totalMv;
				}
			}
		}
		
		return totalMv;
	}
	
	@Override
	public int moveEnd(TextUnit unit, int count) {
		int result = 0;
		boolean movePositiveDir = count > 0;
		switch (unit) {
			case ITEM:
				SQLiteDocItem docItem = this.endItem;
				for (int intI = 0; intI < Math.abs(count); intI++) {
					if (movePositiveDir)
						docItem = docItem.next();
					else
						docItem = docItem.previous();
					
					if (docItem != null) {
						// Going backward, an item is accepted only if it lies after the start
						// position, so the range keeps at least part of an item.
						if (movePositiveDir || compareToStart(docItem, 0) > 0) {
							this.endItem = docItem;
							// The end is placed at the end offset of the new item's own range, so
							// the whole item is covered.
							this.endOffset = docItem.getRange().getEndOffset();
							result++;
						}
						else
							break;
					}
					else
						break;
				}
				if (count < 0)
					result = -result;
				break;
			case CHARACTER:
				result = moveEnd(count);
				break;
			case PAGE:
				// Walks from the page holding the end. Going backward, the walk stops at the first
				// page whose break is not after the start position.
				SQLitePage page = this.getEndPage();
				for (int intI = 0; intI < Math.abs(count); intI++) {
					SQLitePage nextPage;
					if (movePositiveDir)
						nextPage = page.next();
					else
						nextPage = page.previous();
					if (nextPage != null) {
						SQLitePageBreak pageBreak = nextPage.getBreak(getStory());
						if (movePositiveDir || compareToStart(pageBreak.getItem(), pageBreak.getStartOffset()) > 0) {
							result++;
							page = nextPage;
						}
						else
							break;
					}
					else
						break;
				}
				// If no page was crossed, the end is left unchanged. The result sign follows
				// count.
				if (result > 0) {
					SQLitePageBreak pageBreak = page.getBreak(getStory());
					this.endItem = pageBreak.getItem();
					// The end moves to the end of the page break's range on the last page reached.
					this.endOffset = pageBreak.getRange().getEndOffset();
				}
				if (count < 0)
					result = -result;
				break;
		}
		return result;
	}
	
	@Override
	public int moveStart(TextUnit unit, int count) {
		int result = 0;
		boolean movePositiveDir = count > 0;
		
		switch (unit) {
			case ITEM:
				SQLiteDocItem docItem = this.startItem;
				for (int intI = 0; intI < Math.abs(count); intI++) {
					if (movePositiveDir)
						docItem = docItem.next();
					else
						docItem = docItem.previous();
					if (docItem != null) {
						// The test uses offset 0 of the candidate item, so the start can move onto
						// the end item only while the end offset is above 0.
						if (!movePositiveDir || compareToEnd(docItem, 0) < 0) {
							this.startItem = docItem;
							result++;
						}
						else
							break;
					}
					else
						break;
				}
				// After any item step the start goes to the beginning of the new item. If no step
				// was taken, the offset is left as it was.
				if (result > 0)
					this.startOffset = 0;
				if (count < 0)
					result = -result;
				break;
			
			case CHARACTER:
				result = moveStart(count);
				break;
			
			case PAGE:
				SQLitePage page = this.getStartPage();
				for (int intI = 0; intI < Math.abs(count); intI++) {
					SQLitePage nextPage;
					if (movePositiveDir)
						nextPage = page.next();
					else
						nextPage = page.previous();
					if (nextPage != null) {
						SQLitePageBreak pageBreak = nextPage.getBreak(getStory());
						// Going forward, the walk stops at the first page whose break would not be
						// before the end position.
						if (!movePositiveDir || compareToEnd(pageBreak.getItem(), pageBreak.getStartOffset()) < 0) {
							result++;
							page = nextPage;
						}
						else
							break;
					}
					else
						break;
				}
				if (result > 0) {
					SQLitePageBreak pageBreak = page.getBreak(getStory());
					this.startItem = pageBreak.getItem();
					// The start moves to the start offset of the page break on the last page
					// reached.
					this.startOffset = pageBreak.getStartOffset();
				}
				if (count < 0)
					result = -result;
				break;
		
		}
		return result;
	}
	
	/**
	 * Returns a range with no items, which isEmpty reports as empty.
	 */
	public static SQLiteRange CreateEmptyRange() {
		return new SQLiteRange();
	}
	
	
	@Override
	public SQLiteDocItem getEndItem() {
		return endItem;
	}
	
	@Override
	public SQLitePage getEndPage() {
		if (this.isEmpty())
			return null;
		
		try {
			SQLitePage lastCandidate = null;
			Dao<SQLitePageBreak, Integer> daoPageBreak = DaoManager.createDao(
					startItem.getDao().getConnectionSource(), SQLitePageBreak.class);
			QueryBuilder<SQLitePageBreak, Integer> qb = daoPageBreak.queryBuilder();
			qb.where().eq("DocItemId", this.endItem);
			// The breaks are sorted by descending offset, so the first break at or before
			// endOffset is the closest one before the end.
			qb.orderBy("StartOffset", false);
			List<SQLitePageBreak> lstPageBreaks = qb.query();
			
			for (SQLitePageBreak pagebreak : lstPageBreaks) {
				if (pagebreak.getStartOffset() <= this.endOffset) {
					// equal or less than offset
					lastCandidate = pagebreak.getPage();
					break;
				} else { // if greater than can be or not
					// A break after endOffset is also accepted when only whitespace lies between.
					// For example, with endOffset 20 and breaks at 30, 22 and 15, the break at 30
					// is skipped because visible text comes first, and the break at 22 is taken
					// when only spaces separate it from the end.
					Range rng = new SQLiteRange(this.endItem, this.endOffset, this.endItem, pagebreak.getStartOffset());
					String rngStr = rng.getPlainText().trim();
					if (rngStr.length() == 0) {
						lastCandidate = pagebreak.getPage();
						break;
					}
				}
			}
			// we could not find a page in this item we will return nearest
			// one
			if (lastCandidate == null) {
				// With no usable break in the end item, it falls back to a break on an earlier
				// item, choosing the one with the highest DocItemId.
				daoPageBreak = DaoManager.createDao(this.endItem.getDao().getConnectionSource(), SQLitePageBreak.class);
				QueryBuilder<SQLitePageBreak, Integer> qbRest = daoPageBreak.queryBuilder();
				qbRest.where().lt("DocItemId", this.endItem);
				qbRest.orderBy("DocItemId", false);
				SQLitePageBreak restBreak = qbRest.queryForFirst();
				lastCandidate = restBreak != null ? restBreak.getPage() : null;
				if (lastCandidate != null) {
					return lastCandidate;
				}
			}
			return lastCandidate;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public int getEndOffset() {
		return endOffset;
	}
	
	@Override
	public List<Hyperlink> getHyperlinks() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * @return True if this range and given range are in same story. false otherwise.
	 */
	@Override
	public boolean isInSameStory(Range range) {
		return this.story.equals(range.getStory());
	}
	
	@Override
	public List<Image> getImages() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public List<Paragraph> getParagraphs() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public SQLitePage getStartPage() {
		if (this.isEmpty())
			return null;
		
		try {
			SQLitePage lastCandidate = null;
			Dao<SQLitePageBreak, Integer> daoPageBreak = DaoManager.createDao(startItem.getDao().getConnectionSource(),
					SQLitePageBreak.class);
			List<SQLitePageBreak> lstPageBreaks = daoPageBreak.queryBuilder().orderBy("StartOffset", true).where()
					.eq("DocItemId", this.startItem).query();
			// Unlike getEndPage, this query is ordered by ascending StartOffset. The loop keeps overwriting the
			// candidate and moves past breaks that only whitespace separates from startOffset.
			for (SQLitePageBreak pagebreak : lstPageBreaks) {
				if (pagebreak.getStartOffset() <= this.startOffset) {
					// equal or less than offset
					lastCandidate = pagebreak.getPage();
				} else {
					Range rng = new SQLiteRange(this.startItem, this.startOffset, this.startItem,
							pagebreak.getStartOffset());
					String rngStr = rng.getPlainText().trim();
					if (rngStr.length() == 0) {
						lastCandidate = pagebreak.getPage();
						continue;
					}
					break;
				}
			}
			// we could not find a page in this item so we will return nearest
			// one
			if (lastCandidate == null) {
				daoPageBreak = DaoManager.createDao(this.startItem.getDao().getConnectionSource(), SQLitePageBreak.class);
				QueryBuilder<SQLitePageBreak, Integer> qbRest = daoPageBreak.queryBuilder();
				// With no usable break in the start item, the page comes from a break on an
				// earlier item, the one with the highest DocItemId.
				qbRest.where().lt("DocItemId", this.startItem);
				qbRest.orderBy("DocItemId", false);
				SQLitePageBreak restBreak = qbRest.queryForFirst();
				lastCandidate = restBreak != null ? restBreak.getPage() : null;
				if (lastCandidate != null) {
					return lastCandidate;
				}
			}
			return lastCandidate;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public SQLiteDocItem getStartItem() {
		return startItem;
	}
	
	@Override
	public int getStartOffset() {
		return startOffset;
	}
	
	@Override
	public Section getStartSection() {
		// Taken from the start item alone, so a range covering several sections reports only the
		// first.
		return getStartItem().getSection();
	}
	
	@Override
	public Story getStory() {
		return story;
	}
	
}
