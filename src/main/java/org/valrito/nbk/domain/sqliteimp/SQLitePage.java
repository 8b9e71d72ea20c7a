/*
 * Maps a row of the Page table through ORMLite and answers page questions by querying the
 * PageBreak, DocItem and Page tables over the same connection source. A page break ties a page to
 * a doc item and an offset. getRange turns this page's first break in a story, plus the next break
 * after it, into a text range and caches one result per story. Plain next and previous step to the
 * page whose id is one higher or lower, while the story-aware versions join breaks with doc items
 * to find the nearest page holding a break in that story. Query failures are printed and become
 * empty lists, empty ranges or null.
 */
package org.valrito.nbk.domain.sqliteimp;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.PageBreak;
import org.valrito.nbk.domain.PageLayout;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;

import unnamed.ReadOnlyListView;

@DatabaseTable(tableName = "Page")
class SQLitePage extends BaseDaoEnabledEx<SQLitePage, Integer> implements
		Page {

	/**
	 * Column names used both by the field mappings below and by query builders, so a rename has to
	 * change both together.
	 */
	public static final String PROPERTY_ID = "Id";
	public static final String PROPERTY_NUMBER = "Number";
	public static final String PROPERTY_SERIAL_NO = "SerialNo";
	public static final String PROPERTY_PAGE_LAYOUT = "PageLayoutId";

	@DatabaseField(columnName = PROPERTY_ID, id = true)
	private int id;
	@DatabaseField(columnName = PROPERTY_NUMBER)
	private String number;
	@DatabaseField(columnName = PROPERTY_SERIAL_NO)
	private int serialNo;
	/**
	 * Foreign page layout whose other columns stay unloaded until getLayout refreshes it.
	 */
	@DatabaseField(columnName = PROPERTY_PAGE_LAYOUT, foreign = true)
	private SQLitePageLayout layout;

	/**
	 * Per-object cache of getRange results keyed by story; it has no column mapping, so every
	 * loaded page starts without it.
	 */
	private HashMap<Story, Range> storyRanges;

	public SQLitePage() {
	}

	/**
	 * Pages are equal only when they share a connection source and an id, so two opened documents
	 * with the same page id stay distinct; hashCode uses the id alone, which agrees with this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SQLitePage) {
			SQLitePage page = (SQLitePage) obj;
			return getDao().getConnectionSource().equals(
					page.getDao().getConnectionSource())
					&& this.id == page.id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public List<PageBreak> getBreaks() {
		try {
			// Every PageBreak row pointing at this page, across all stories, in the order the
			// query returns them.
			List<SQLitePageBreak> breaks = DaoManager.createDao(
					getDao().getConnectionSource(), SQLitePageBreak.class)
					.queryBuilder().where()
					.eq(SQLitePageBreak.PROPERTY_PAGE, this).query();
			return new ReadOnlyListView<PageBreak>(breaks);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after a query failure.
		return Collections.emptyList();
	}

	@Override
	public PageLayout getLayout() {
		try {
			// Loads the layout's remaining columns; any failure is printed and the layout is
			// returned as it stands.
			layout.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	@Override
	public Range getRange(Story story) {
		if (storyRanges == null)
			storyRanges = new HashMap<Story, Range>();
		SQLiteRange result = (SQLiteRange) storyRanges.get(story);
		if (result == null) {
			try {
				// The story's whole range bounds the search, so only breaks whose item lies inside
				// this story are considered.
				SQLiteRange storyRange = SQLiteDocument.getDocument(
						getDao().getConnectionSource()).getStoryRange(story);
				// Fetches up to two breaks on this page or a later one within the story's items:
				// the first is expected on this page, and the second marks where this page's text
				// in the story ends. No ordering is set, so which two rows arrive depends on the
				// query's row order.
				List<SQLitePageBreak> breaks = DaoManager.createDao(
								getDao().getConnectionSource(), SQLitePageBreak.class)
						.queryBuilder()
						.limit(2L)
						.where()
						.ge(SQLitePageBreak.PROPERTY_PAGE, this)
						.and()
						.ge(SQLitePageBreak.PROPERTY_ITEM,
								storyRange.getStartItem())
						.and()
						.le(SQLitePageBreak.PROPERTY_ITEM,
								storyRange.getEndItem()).query();
				// An empty result makes get(0) throw, and the catch then stores an empty range.
				final SQLitePageBreak startBreak = breaks.get(0);
				// If the first break belongs to a later page, this page has no break in the story
				// and result stays null.
				if (startBreak.getPage().equals(this)) {
					SQLiteDocItem startItem = startBreak
							.getRange().getStartItem();
					int startOffset = startBreak.getRange().getStartOffset();
					// Example: breaks on pages 5 and 6 give page 5 the text from its own break up
					// to the start of page 6's break. With only the page-5 break, the range runs
					// to the end offset of the story's last item.
					SQLitePageBreak endBreak = breaks.size() > 1 ? breaks.get(1)
							: null;
					SQLiteDocItem endItem;
					int endOffset;
					if (endBreak != null) {
						endItem = endBreak.getRange().getStartItem();
						endOffset = endBreak.getRange().getStartOffset();
					} else {
						endItem = storyRange.getEndItem();
						endOffset = endItem.getRange().getEndOffset();
					}
					result = new SQLiteRange(startItem, startOffset, endItem,
							endOffset);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = SQLiteRange.CreateEmptyRange();
			} finally {
				// Runs on success, on failure and on a null result, so the entry always holds what
				// this call returns.
				storyRanges.put(story, result);
			}
		}
		return result;
	}

	@Override
	public List<Range> getRanges() {
		ArrayList<Range> result = new ArrayList<Range>();
		// Visits every story in enum order and keeps only non-null, non-empty ranges, so the list
		// can be shorter than Story.values().
		for (Story story : Story.values()) {
			final Range range = getRange(story);
			if (range != null && !range.isEmpty())
				result.add(range);
		}
		return result;
	}

	@Override
	public DocItem getStartItem(Story story) {
		// Null when the page has no break in that story.
		PageBreak pb = getBreak(story);
		return pb != null ? pb.getRange().getStartItem() : null;
	}

	@Override
	public Section getTopPart() {
		final List<PageBreak> breaks = getBreaks();
		// Uses the first break of any story; a page without breaks returns null.
		if (breaks.size() > 0) {
			final DocItem item = breaks.get(0).getRange().getStartItem();
			final Section sec = item.getSection();
			return sec.getTopPart();
		}
		return null;
	}

	@Override
	public SQLitePageBreak getBreak(Story story) {
		try {
			// Loads all breaks of this page and returns the first whose item is in the given
			// story; each item is refreshed once through getItem.
			List<SQLitePageBreak> breaks = DaoManager.createDao(
					getDao().getConnectionSource(), SQLitePageBreak.class)
					.queryBuilder().where()
					.eq(SQLitePageBreak.PROPERTY_PAGE, this).query();
			for (SQLitePageBreak br : breaks) {
				if (br.getItem().getStory().equals(story))
					return br;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getId() {
		return id;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public int getPosition() {
		// Zero-based position derived from the id, e.g. id 1 gives 0, so page ids are treated as
		// consecutive from 1.
		return getId() - 1;
	}

	@Override
	public int getSerialNo() {
		return serialNo;
	}

	@Override
	public SQLitePage next() {
		try {
			// The page whose id is one higher, or null when no such row exists or the query fails.
			return getDao().queryBuilder().where().eq(PROPERTY_ID, getId() + 1)
					.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SQLitePage previous() {
		try {
			// The page whose id is one lower; id 1 or a failed query gives null.
			return  getDao().queryBuilder().where().eq(PROPERTY_ID, getId() - 1)
					.queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SQLitePage next(Story story) {
		try {
			QueryBuilder<SQLiteDocItem, ?> itemQueryBuilder =DaoManager.createDao(
					getDao().getConnectionSource(), SQLiteDocItem.class)
					.queryBuilder();
			// Limits the join to doc items of the given story.
			itemQueryBuilder.where().eq("StoryId",
					story);
			QueryBuilder<SQLitePageBreak, ?> pageBreakBuilder = DaoManager.createDao(
					getDao().getConnectionSource(), SQLitePageBreak.class)
					.queryBuilder();
			// Only breaks on pages with a higher id; without an ordering, queryForFirst takes
			// whichever matching row comes first.
			pageBreakBuilder.where().gt(SQLitePageBreak.PROPERTY_PAGE, getId());
			pageBreakBuilder.join(itemQueryBuilder);
			// With no matching break, queryForFirst returns null, getPage then throws, and the
			// catch makes the method return null.
			return pageBreakBuilder.queryForFirst().getPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SQLitePage previous(Story story) {
		try {
			QueryBuilder<SQLiteDocItem, ?> itemBld = DaoManager.createDao(
					getDao().getConnectionSource(), SQLiteDocItem.class).queryBuilder();
			itemBld.where().eq("StoryId", story);
			QueryBuilder<SQLitePageBreak, ?> pbBld = DaoManager.createDao(
					getDao().getConnectionSource(), SQLitePageBreak.class).queryBuilder();
			pbBld.where().lt(SQLitePageBreak.PROPERTY_PAGE, getId());
			// Descending page order makes the first row the break on the nearest lower page in
			// that story.
			pbBld.orderBy(SQLitePageBreak.PROPERTY_PAGE, false);
			pbBld.join(itemBld);
			return pbBld.queryForFirst().getPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
