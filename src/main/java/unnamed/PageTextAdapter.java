/*
 * Turns document pages into styled text for a paging view, holding per-page parse results and
 * per-page comment lists in two small LRU caches keyed by page position. getPageText gates a
 * position through isPageAvailable, then takes the parsed text from getPageContent, overlays
 * comment highlights found through CommentEditor, and optionally adds search highlighting.
 * getPageContent joins the page's main-text XML with the footnote and taliqe XML chosen by
 * storyFlags, parses it with the renderer and records where each story lies in the result.
 * findItemAt and locateItem convert between a page offset and a document item plus an offset
 * inside it, using the footnote spans of the rendered text. reloadComments and resetCaches clear
 * the caches so the next read rebuilds them.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.LruCache;
import android.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.nbk.domain.DocItem;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Range;
import org.valrito.nbk.domain.Story;
import org.valrito.nse.client.retrieve.Query;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;
import org.valrito.noorreader.store.Subscription;

@SuppressWarnings("WeakerAccess")
public final class PageTextAdapter implements DocumentAdapter<Page> {

    /**
     * Each cache holds at most 14 pages; commentCache is filled by
     * CommentEditor.getCommentsForPage and cleared whenever a comment is saved, removed or
     * reloaded.
     */
    public final LruCache<Integer, PageContent> contentCache = new LruCache<Integer, PageContent>(14);
    public final LruCache<Integer, List<Comment>> commentCache = new LruCache<Integer, List<Comment>>(14);
    public Context context;
    public Document document;
    public PageIndex pageIndex;
    /**
     * When set, every other position counts as unavailable, so only this page renders real text.
     */
    public Page focusPage;
    public LocalImageSource fileStore;
    public boolean highlightEnabled = false;
    public StoryBuilder renderer;
    public SortDirection textDirection;
    /**
     * Bit 1 appends the footnote story and bit 2 the taliqe story after the main text; for example
     * 3 appends both. Cached content is not rebuilt on change, so resetCaches must follow.
     */
    public int storyFlags = 0;
    public CommentEditor commentEditor = new CommentEditor(this);
    public List<Comment> comments;

    public PageTextAdapter(Context context, Document document, StoryParser renderer, File fileStoreDir) {
        this.context = context;
        this.document = document;
        this.renderer = renderer;
        this.fileStore = new LocalImageSource(fileStoreDir);
        this.textDirection = document.getLanguage().isRtlContext() ? SortDirection.DESCENDING : SortDirection.ASCENDING;
        this.pageIndex = new PageIndex(document);
        // CommentEditor.getCommentsForPage treats a null list here as a page with no comments.
        this.comments = LibraryDataProvider.getInstance().getComments(document.getId());
        // Runs after textDirection is assigned, because resetCaches writes its weight.
        resetCaches();
    }

    /**
     * Returns "" when the page has no range for the story, and returns the XML unwrapped when
     * StringChecks.isEmpty reports it empty; otherwise it wraps the XML in a tag chosen by the
     * story, and stories other than these three are left unwrapped.
     */
    public static String getPageXml(Page page, Story story) {
        Range range = page.getRange(story);
        if (range != null) {
            String xml = range.getXml();
            if (StringChecks.isEmpty(xml)) {
                return xml;
            }
            switch (story) {
                case MainText:
                    return AlphaUpdater.concatStrings("<maintext>", xml, "</maintext>");
                case Taliqe:
                    return AlphaUpdater.concatStrings("<taliqe>", xml, "</taliqe>");
                case Footnote:
                    return AlphaUpdater.concatStrings("<footnotes>", xml, "</footnotes>");
                default:
                    return xml;
            }
        }
        return "";
    }

    /**
     * Right-to-left context.
     * @return true if the document language has a right-to-left context.
     */
    @Override
    public boolean isRightToLeft() {
        return document.getLanguage().isRtlContext();
    }

    /**
     * Uses the first result of the current search; when there is one, the page string is rebuilt
     * with the query highlighted. The spans of the input are then copied onto the new builder at
     * the same offsets. Any exception returns the input unchanged.
     */
    public static Spanned applyHighlight(final Spanned text) {
        try {
            String str = text.toString();
            String original = str;
            SearchManager m = SearchManager.getInstance();
            SearchDocument r = m.getResult(0);
            if (r != null) {
                Query query = new Query(SearchDocument.class);
                query.setQueryString(m.query);
                original = r.content.getExactHighlightValue(query, str, null, null);
            }
            SpannableStringBuilder ssb = SearchManager.toBuilder(original);
            TextUtils.copySpansFrom(text, 0, text.length(), Object.class, ssb, 0);
            return ssb;
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * A sample book reports one position past its available pages; with 10 available the count is
     * 11, and position 10 fails isPageAvailable, so it shows the get-full-version message.
     */
    @Override public int getCount() {
        if (document.getFormat().isSampleBook()) {
            return 1 + document.getAvailablePageCount();
        } else {
            return pageIndex != null ? pageIndex.pageCount : 0;
        }
    }

    public Page getPage(int position) {
        return pageIndex.get(position);
    }

    /**
     * See {@link DocumentAdapter#getItem(int)}.
     * @param position desired position.
     * @return text of specified page.
     */
    @Override
    public Spanned getItem(int position) {
        return getPageText(position);
    }

    @Override public long getItemId(int position) {
        return getPage(position).getSerialNo();
    }

    /**
     * Comments are applied before search highlighting so that applyHighlight copies the comment
     * spans onto its result.
     */
    public synchronized Spanned getPageText(int position) {
        if (!isPageAvailable(position)) {
            final String msg;
            // A focus page means the reader hit the subscription limit, so a subscription message
            // is chosen; otherwise the message asks for the full version of the sample book.
            if (focusPage != null) {
                msg = context.getString(Subscription.getInstance().status == Subscription.Status.SUBSCRIPTION_VIOLATED ?
                        R.string.message_more_reading_need_subscription_check : R.string.message_more_reading_need_subsciption);
            } else {
                msg = context.getString(R.string.get_book_full_version, document.getSeriesInfo().getId());
            }
            return Html.fromHtml(msg);
        }

        Spanned text = applyComments(position, getPageContent(position).text);
        if (highlightEnabled) {
            text = applyHighlight(text);
        }
        return text;
    }

    /**
     * Renders the text of a single document item.
     * @param item the item.
     * @return rendered text of the item, highlighted if highlighting is enabled.
     */
    public Spanned getItemText(DocItem item) {
        Spanned text = renderer.parseStory(item.getRange().getXml(), textDirection, fileStore);
        if (highlightEnabled) {
            text = applyHighlight(text);
        }
        return text;
    }

    public boolean isPageAvailable(int position) {
        if (focusPage != null && position != focusPage.getPosition()) {
            return false;
        }
        if (document.getFormat().isSampleBook()) {
            return position < document.getAvailablePageCount();
        }
        return true;
    }

    /**
     * Applies comments to page text as highlight. Current {@link #comments list} is searched for comments that include the page.
     *
     * @param position position of the page commented.
     * @param pageText text of the page commented.
     * @return new spanned with comment spans added.
     */
    public Spanned applyComments(int position, Spannable pageText) {
        // The page is looked up first because its number and position decide how each comment is
        // clipped.
        Page page = getPage(position);
        List<Comment> comments = commentCache.get(position);
        if (comments == null) {
            // On a cache miss the editor builds the list for this page and puts it into
            // commentCache itself.
            comments = commentEditor.getCommentsForPage(page);
        }
        if (comments == null || comments.size() == 0) {
            return pageText;
        }
        String pageNo = page.getNumber();
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(pageText);
        for (Comment comment : comments) {
            int start, end;
            // Comment starts and ends on this page.
            if (comment.getStartPage().equals(pageNo) && comment.getEndPage().equals(pageNo)) {
                start = comment.getStartOffset();
                end = comment.getEndOffset();
            } else {
                // The comment spans several pages, so its first and last page positions are found
                // to clip it to this page.
                int commentStart = pageIndex.findPage(comment.getSectionTitle(), comment.getSectionNo(), comment.getStartPage()).getPosition();
                int commentEnd = pageIndex.findPage(comment.getSectionTitle(), comment.getSectionNo(), comment.getEndPage()).getPosition();
                // A comment that began on an earlier page is highlighted from offset 0, and one
                // that ends on a later page runs to the page's end. For example, a comment
                // spanning positions 4 to 6 seen at position 5 covers the whole page.
                if (commentStart < page.getPosition()) {
                    start = 0;
                } else {
                    start = comment.getStartOffset();
                }

                if (commentEnd > page.getPosition()) {
                    end = pageText.length();
                } else {
                    end = comment.getEndOffset();
                }
            }

            String str = pageText.toString();
            // CommentEditor.addComment stores offsets through BidiClassifier.toStoredOffset, so
            // they are mapped back to character offsets against this page's text.
            start = BidiClassifier.toCharOffset(start, str);
            end = BidiClassifier.toCharOffset(end, str);

            // A span that cannot be set is skipped, so the remaining comments are still applied.
            try {
                CommentHighlightSpan span = new CommentHighlightSpan(comment);
                spannable.setSpan(span, start, end, Spanned.SPAN_INTERMEDIATE);
            } catch (Exception t) {
            }
        }
        return spannable;
    }

    public PageContent getPageContent(int position) {
        PageContent pageSpec;
        // Locks the same monitor as getPageText, so a page is parsed and cached at most once even
        // under concurrent calls.
        synchronized (this) {
            pageSpec = contentCache.get(position);
            if (pageSpec == null) {
                Page page = getPage(position);
                String xml = getPageXml(page, Story.MainText);
                if ((storyFlags & 1) > 0)
                    xml = xml + getPageXml(page, Story.Footnote);
                if ((storyFlags & 2) > 0)
                    xml = xml + getPageXml(page, Story.Taliqe);
                // The stories are wrapped in one root element so the parser receives a single
                // document.
                SpannableStringBuilder text = renderer.parseStory("<content>" + xml + "</content>", textDirection, fileStore);
                pageSpec = new PageContent(text);
                contentCache.put(position, pageSpec);
            }
        }
        return pageSpec;
    }

    /**
     * storyRanges is indexed by Story ordinal and holds null for a story with no span. Spans are
     * handled in start order, so a later span of the same story replaces an earlier one.
     */
    public static final class PageContent {
        public Spannable text;
        public TextViewEx.TextRange[] storyRanges;

        public PageContent(SpannableStringBuilder text) {
            this.text = text;
            storyRanges = new TextViewEx.TextRange[Story.values().length];
            Object[] spans = text.getSpans(0, text.length(), StoryParser.StorySpan.class);
            if (spans != null) {
                Arrays.sort(spans, new SpanStartComparator(text));
                for (Object o : spans) {
                    StoryParser.StorySpan storySpan = (StoryParser.StorySpan) o;
                    int start = text.getSpanStart(storySpan);
                    int end = text.getSpanEnd(storySpan);
                    storyRanges[storySpan.story.ordinal()] = new TextViewEx.TextRange(start, end);
                }
            }
        }
    }

    /**
     * May return null when the page contains no text for the story.
     */
    public TextViewEx.TextRange getStoryBounds(int position, Story story) {
        return getPageContent(position).storyRanges[story.ordinal()];
    }

    /**
     * Bounds are inclusive at both ends, and stories are tested in enum order, so the first match
     * wins at a shared boundary.
     */
    public Story findStoryAt(int position, int offset) {
        PageContent pc = getPageContent(position);
        for (Story story : Story.values()) {
            TextViewEx.TextRange r = pc.storyRanges[story.ordinal()];
            if ((r != null) && offset >= r.start && offset <= r.end) {
                return story;
            }
        }
        return Story.Undefined;
    }

    /**
     * Walks the footnote spans in start order up to the offset, counting consecutive spans of one
     * story to get the item index inside that story's range. For spans at 0 and 50 (main text) and
     * 120 (footnote), offset 80 gives main-text item 1 with offset 30. When no span precedes the
     * offset, item 0 of the main text is used with the offset unchanged.
     */
    public Pair<DocItem, Integer> findItemAt(Page page, int offset) {
        Spanned pageText = getPageText(page.getPosition());
        int itemSerialNo = -1;
        int spanOffset = 0;
        StoryParser.FootnoteSpan[] spans = pageText.getSpans(0, pageText.length(), StoryParser.FootnoteSpan.class);
        Arrays.sort(spans, new SpanStartComparator(pageText));
        Story previousStory = Story.MainText;
        if (spans != null) {
            Arrays.sort(spans, new SpanStartComparator(pageText));
            for (StoryParser.FootnoteSpan span : spans) {
                int spanStart = pageText.getSpanStart(span);
                if (offset < spanStart) {
                    break;
                }
                if (span.story == previousStory) {
                    itemSerialNo++;
                } else {
                    itemSerialNo = 0;
                    previousStory = span.story;
                }
                spanOffset = spanStart;
            }
        }
        DocItem item = page.getRange(previousStory).getItem(Math.max(0, itemSerialNo));
        // When the range has no such item, the page's first main-text item is used and the offset
        // counts from the start of the page.
        if (item == null) {
            item = page.getStartItem(Story.MainText);
            spanOffset = 0;
        }
        return new Pair<DocItem, Integer>(item, offset - spanOffset);
    }

    /**
     * Works in the opposite direction to findItemAt: the item's index relative to the first item
     * of its story on its start page selects a footnote span, and the span start plus offsetInItem
     * gives the page offset. When the index is not below the span count, the offset is 0.
     */
    public Pair<Page, Integer> locateItem(DocItem item, int offsetInItem) {
        Page startPage = item.getRange().getStartPage();
        Spanned text = getPageText(startPage.getPosition());
        DocItem startItem = startPage.getStartItem(item.getStory());
        int itemSerialNo = item.getSerialNo() - startItem.getSerialNo();
        StoryParser.FootnoteSpan[] spans = text.getSpans(0, text.length(), StoryParser.FootnoteSpan.class);
        Arrays.sort(spans, new SpanStartComparator(text));
        int absoluteOffset = 0;
        if (itemSerialNo < spans.length)
            absoluteOffset = text.getSpanStart(spans[itemSerialNo]) + offsetInItem;
        return new Pair<Page, Integer>(startPage, absoluteOffset);
    }

    /**
     * Only the comment cache is cleared, because parsed page text does not depend on comments.
     */
    public void reloadComments() {
        comments = LibraryDataProvider.getInstance().getComments(document.getId());
        commentCache.trimToSize(-1);
    }

    /**
     * trimToSize(-1) evicts every entry. weight becomes 2 | 3 = 3 when hyphenation is kept, and 2
     * | 2 = 2 when hyphenation removal is on.
     */
    public void resetCaches() {
        contentCache.trimToSize(-1);
        commentCache.trimToSize(-1);
        textDirection.weight = 2;
        Context appContext = ReaderApp.appContext;
        textDirection.weight |= !Configuration.getInstance().isRemoveHyphenation() ? 3 : 2;
    }

    public static final class CommentHighlightSpan extends BackgroundColorSpan {
        public Comment comment;

        public CommentHighlightSpan(Comment comment) {
            super(comment.getColor().getValue());
            this.comment = comment;
        }

        /**
         * Reads the color from the comment on each call, so changing a comment's color takes
         * effect without replacing the span; the constructor passes only the starting color to the
         * superclass.
         */
        @Override public int getBackgroundColor() {
            return comment.getColor().getValue();
        }
    }
}
