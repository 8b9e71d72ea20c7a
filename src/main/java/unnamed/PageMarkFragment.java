/*
 * Shows every comment of a document's series in a list with sticky headers, grouped under the
 * title of each comment's volume. A text filter narrows the rows through an index map in
 * CommentAdapter. Tapping a row opens the reader at the comment's position. A long press switches
 * the list into multiple choice, and an action mode titled "selected/total" follows the checked
 * count. The list reloads when a COMMENTS_CHANGE event arrives on the EventBus subscriber
 * registered in onCreate.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.library.ui.PageViewActivity;
import org.valrito.noorreader.library.ui.ScrollViewActivity;
import org.valrito.noorreader.library.ui.view.CommentItemView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PageMarkFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener
{
	public static final int ZERO_INDEX = 0;
	public StickyListHeadersListView pageList;
	/**
	 * Read from the "doc_id" argument; only its series id is used to load comments.
	 */
	public String docId;
	public TextView emptyView;
	public androidx.appcompat.view.ActionMode actionMode;
	public MenuItem menuItem;
	public PageMarkActionCallback actionCallback;

	public List<Comment> comments;
	public CommentAdapter adapter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.page_mark_fragment_layout, container, false);

		Bundle bundle = getArguments();
		// getArguments must be non-null, so the fragment has to be created with a bundle carrying
		// "doc_id".
		docId = bundle.getString("doc_id");

		pageList = v.findViewById(R.id.pagemark_list);
		pageList.setDivider(null);
		pageList.setDividerHeight(0);

		// Loads the comments of the whole series, not only this document, so rows can come from
		// several volumes.
		comments = LibraryDataProvider.getInstance().getCommentsInSeries(DocumentIds.getSeriesId(docId));
		adapter = new CommentAdapter(comments);

		pageList.setAdapter(adapter);
		pageList.setOnItemClickListener(this);
		pageList.setOnItemLongClickListener(longClickListener);

		emptyView = v.findViewById(R.id.txt_empty);
		emptyView.setText(R.string.comment_list_empty);
		emptyView.setTypeface(Font.REGULAR.getTypeface());
		boolean empty = comments.size() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);

		// Passed to startSupportActionMode when the first row gets checked.
		actionCallback = new PageMarkActionCallback(this);

		return v;
	}

	/**
	 * eventSubscriber is added in onCreate and removed here, so comment reloads only happen between the
	 * two.
	 */
	@Override
	public final void onDestroy()
	{
		EventBus.getDefault().unregister(eventSubscriber);
		super.onDestroy();
	}

	public final void reloadComments()
	{
		// eventSubscriber is registered in onCreate, before the view exists. This guard drops
		// events that arrive before onCreateView has built the adapter and emptyView.
		if (adapter != null)
		{
			comments = LibraryDataProvider.getInstance().getCommentsInSeries(DocumentIds.getSeriesId(docId));

			// The adapter holds its own reference, so both fields must point at the same new list;
			// applyFilter reads entries through the fragment's field.
			adapter.comments = comments;
			// The current filter, quoted as it was given, is re-run so that filteredIndices point into
			// the new list; without one the list stays unfiltered.
			adapter.setFilterText(adapter.quotedFilter && adapter.filter != null ? "\"" + adapter.filter + "\"" : adapter.filter);
			adapter.notifyDataSetChanged();

			boolean empty = comments.size() == 0;
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns whether an action mode was active when called.
	 */
	public final boolean finishActionMode()
	{
		if (actionMode != null)
		{
			actionMode.finish();
			return true;
		}
		else
		{
			return false;
		}
	}

	public final int countSelected()
	{
		StickyListHeadersListView list = pageList;
		if (list == null)
		{
			return 0;
		}

		// The array can keep entries whose value is false for rows that were unchecked, so its
		// size alone would overcount; only true values are counted.
		SparseBooleanArray selection = list.getCheckedItemPositions();
		if (selection == null)
		{
			return 0;
		}

		int count = 0;
		int size = selection.size();
		for (int i = 0; i < size; ++i)
		{
			if (selection.valueAt(i))
			{
				++count;
			}
		}

		return count;
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public final void updateActionTitle()
	{
		// Both counts are taken now, before the delay, so the title reflects the state at the time
		// of the click.
		final int selected = countSelected();
		final int total = pageList.getCount();

		// Runs 200 ms later on this thread's Handler. If nothing is selected, the action mode
		// ends. Otherwise it is started if needed and the title is set, for example to "3/12" for
		// 3 checked of 12 rows, with digits localized. menuItem is never assigned in this class,
		// so it must be set by the time this runs.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public final void run()
			{
				if (selected == 0)
				{
					finishActionMode();
					return;
				}

				if (actionMode == null)
				{
					actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
				}
				menuItem.setTitle(BidiClassifier.localizeDigits(-1, selected + "/" + total));
			}
		}, 200L);
	}

	@Override
	public final void onItemClick(AdapterView<?> a, View v, int position, long id)
	{
		StickyListHeadersListView list = pageList;
		// In multiple choice mode the list toggles the row's check itself, so only the action
		// title needs refreshing here.
		boolean inChoiceMode = list.getWrappedList().getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE;
		if (inChoiceMode)
		{
			updateActionTitle();
		}
		else
		{
			Comment cmt = (Comment) a.getItemAtPosition(position);
			// The reader activity depends on the configured page view type: CONTINUOUS opens
			// ScrollViewActivity, and any other type opens PageViewActivity.
			Intent intent = new Intent(getActivity(), Configuration.getInstance().getPageViewType() == Configuration.PageViewType.CONTINUOUS ? ScrollViewActivity.class : PageViewActivity.class);
			// Uses the comment's own volume id, which can differ from docId because the list spans
			// the series.
			intent.putExtra("doc_id", cmt.getVolumeId());
			intent.putExtra("section_no", cmt.getSectionNo());
			intent.putExtra("section_title", cmt.getSectionTitle());
			intent.putExtra("page_no", cmt.getStartPage());
			intent.putExtra("offset", cmt.getStartOffset());
			// CLEAR_TOP brings an existing instance of that activity to the front and closes the
			// activities above it, instead of stacking a new reader.
			intent = intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(eventSubscriber);
	}

	@Override
	public final void onHiddenChanged(boolean hidden)
	{
		// Runs on both hiding and showing, so a selection never survives a visibility change.
		finishActionMode();
	}

	/**
	 * A separate object is the subscriber, so the fragment itself is not registered. Events are
	 * delivered on the main thread, where views can be touched.
	 */
	public Object eventSubscriber = new Object()
	{
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(LibraryDataProvider.ResearchEvent event)
		{
			if (event == LibraryDataProvider.ResearchEvent.COMMENTS_CHANGE)
			{
				reloadComments();
			}
		}
	};

	/**
	 * A long press outside multiple choice clears stale checks, switches the mode, checks the
	 * pressed row and consumes the event. Inside multiple choice it returns false and leaves the
	 * event unconsumed.
	 */
	public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener()
	{

		@Override
		public final boolean onItemLongClick(AdapterView<?> a, View v, int position, long id)
		{
			StickyListHeadersListView list = pageList;
			boolean in_multi = list.getWrappedList().getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE;
			if (!in_multi)
			{
				if (pageList != null)
				{
					int n = pageList.getCount();
					for (int i = 0; i < n; ++i)
					{
						pageList.setItemChecked(i, false);
					}
				}

				pageList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
				pageList.setItemChecked(position, true);
				updateActionTitle();
				return true;
			}

			return false;
		}

	};

	/**
	 * With no filter, positions map straight into comments. With a filter, position p maps to
	 * comments.get(filteredIndices.get(p)).
	 */
	public final class CommentAdapter extends BaseAdapter implements StickyListHeadersAdapter
	{
		public List<Comment> comments;
		public String filter;
		/**
		 * Set from the query's surrounding quotes and passed as a flag to matching and
		 * highlighting.
		 */
		public boolean quotedFilter;
		public ArrayList<Integer> filteredIndices;

		public CommentAdapter(List<Comment> comments)
		{
			super();

			this.comments = comments;
		}

		/** An empty text clears the filter; any other text filters as applyFilter does. */
		public final void setFilterText(String text)
		{
			// Clearing only nulls filter; filteredIndices is left in place but ignored, because
			// every lookup checks filter first.
			if (StringChecks.isEmpty(text))
			{
				filter = null;
				emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
			}
			else
				applyFilter(text);
		}

		public final void applyFilter(String query)
		{
			// A query counts as quoted only when it both starts and ends with a quote, yet each
			// quote is stripped on its own. Example: "\"abc\"" gives abc, quoted. "\"abc" gives
			// abc, not quoted. A lone "\"" ends up empty and returns early, leaving filter and
			// filteredIndices unchanged, with quotedFilter already set to true.
			query = BidiClassifier.clean(query);

			boolean isQuotedQuery = query.startsWith("\"");
			isQuotedQuery = isQuotedQuery && query.endsWith("\"");
			quotedFilter = isQuotedQuery;

			if (query.startsWith("\""))
				query = query.substring(1);

			if (query.endsWith("\""))
				query = query.substring(0, query.length() - 1);

			if (StringChecks.isEmpty(query))
				return;

			filter = query;

			ArrayList<Integer> indices = new ArrayList<>();
			for (int i = 0, n = comments.size(); i < n; ++i)
			{
				// A comment matches when the query occurs in either its highlighted text or its
				// note.
				boolean matched = BidiClassifier.indexOf(PageMarkFragment.this.comments.get(i).getText(),
						query, isQuotedQuery) >= 0;
				matched = matched || BidiClassifier.indexOf(
						PageMarkFragment.this.comments.get(i).getComment(), query, isQuotedQuery)
						>= 0;
				if (matched)
					indices.add(i);
			}

			// Holds positions into comments in ascending order, rebuilt in full on each call.
			filteredIndices = indices;
			emptyView.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public final View getHeaderView(int i, View v, ViewGroup p)
		{
			if (v == null)
			{
				Context context = getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.volume_header, p, false);
			}

			// The header shows the document title of the row's volume, with digits localized.
			String title = LibraryDataProvider.getInstance().getDocument(getItem(i).getVolumeId()).getTitle();
			title = BidiClassifier.localizeDigits(-1, title);
			((TextView) v).setText(title);

			return v;
		}

		@Override
		public final Comment getItem(int i)
		{
			// Example: with filteredIndices [2, 5], position 1 returns comments.get(5).
			i = StringChecks.isEmpty(filter) ? i : filteredIndices.get(i);
			return comments.get(i);
		}

		@Override
		public final int getCount()
		{
			if (StringChecks.isEmpty(filter))
				return comments != null ? comments.size() : 0;
			else
				return filteredIndices != null ? filteredIndices.size() : 0;
		}

		@Override
		public final long getItemId(int i)
		{
			i = StringChecks.isEmpty(filter) ? i : filteredIndices.get(i);

			// The id is the hash of the comment id, and getHeaderId uses the volume id hash. Consecutive
			// comments of one volume therefore share a sticky header.
			return comments.get(i).getId().hashCode();
		}

		@Override
		public final View getView(int i, View v, ViewGroup p)
		{
			CommentItemView view;

			if (v == null)
			{
				Context context = getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				view = (CommentItemView) inflater.inflate(R.layout.comment_item_layout, p, false);
			}
			else
				view = (CommentItemView) v;

			Comment c = getItem(i);

			// card background: the comment color with reduced saturation
			CardView cardView = view.findViewById(R.id.card_view);
			// Converts the comment color to HSV and keeps 20% of its saturation, with hue and
			// value unchanged. Example: saturation 1.0 becomes 0.2, giving a pale tint of the same
			// hue.
			if (c.getColor() != null)
			{
				int defColorValue = c.getColor().getValue();
				float[] defColorHSV = new float[3];
				Color.colorToHSV(defColorValue, defColorHSV);
				defColorHSV[1] *= 0.2f;
				int cardBgColor = Color.HSVToColor(defColorHSV);
				cardView.setCardBackgroundColor(cardBgColor);
			}

			Comment comment = getItem(i);
			// filter is null when unfiltered; both values are handed to highlightMatches for the
			// text and for the note.
			String filter = this.filter;
			boolean quotedFilter = this.quotedFilter;

			String page = comment.getStartPage() + "";
			view.pageText.setText(BidiClassifier.localizeDigits(-1, page));

			String txt;

			txt = BidiClassifier.normalize(comment.getText());

			Spannable resultSpannable = NumberUtils.highlightMatches(
					Configuration.getInstance().getHighlightColor(), txt, filter, quotedFilter);

			view.highlightedText.setText(resultSpannable);

			txt = BidiClassifier.normalize(comment.getComment());

			Spannable commentSpannable = NumberUtils.highlightMatches(
					Configuration.getInstance().getHighlightColor(), txt, filter, quotedFilter);

			view.commentText.setText(commentSpannable);
			if (comment.getColor() != null)
				view.headerView.setBackgroundColor(comment.getColor().getValue());

			return view;
		}

		@Override
		public final long getHeaderId(int i)
		{
			// Rows whose volume ids hash alike share a header, so consecutive comments of one
			// volume sit under one title.
			return getItem(i).getVolumeId().hashCode();
		}

	}

}
