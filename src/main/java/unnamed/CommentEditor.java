package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrito.nbk.domain.Page;
import org.valrito.nbk.domain.Section;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.model.Comment;

public final class CommentEditor {

    public final PageTextAdapter adapter;

    public CommentEditor(final PageTextAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Constructs a comment object, adds it to the comments list, and saves it in the library
     * i.e. {@link LibraryDataProvider}.
     * @param story story comment is annotating.
     * @param startPage start page.
     * @param startOffset start offset of comment.
     * @param endPage end page.
     * @param endOffset end offset.
     * @param text selected text for {@link Comment#setText(String) comment}.
     * @param color comment {@link Comment.Color color}.
     */
    public Comment addComment(Story story, Page startPage, int startOffset, Page endPage, int endOffset, String text, Comment.Color color) {
        Comment comment = new Comment(adapter.document.getId());
        // Offsets are converted against each page's own cached text, the reverse of toCharOffset
        // in applyComments.
        CharSequence startPageText = adapter.getPageContent(startPage.getPosition()).text;
        CharSequence endPageText = adapter.getPageContent(endPage.getPosition()).text;
        int storeStartOffset = BidiClassifier.toStoredOffset(startOffset, startPageText.toString());
        int storeEndOffset = BidiClassifier.toStoredOffset(endOffset, endPageText.toString());
        // The start page's section is stored for both ends, and pages are later located by that
        // section and the stored page numbers.
        Section section = startPage.getTopPart();
        comment.update(section.getSectionNo(), section.getTitle(), story,
                startPage.getNumber(), storeStartOffset,
                endPage.getNumber(), storeEndOffset);
        comment.setText(text);
        comment.setComment("");
        comment.setColor(color);
        // The object returned by the library is the one kept in the local list.
        comment = LibraryDataProvider.getInstance().saveComment(comment);
        if (comment != null) {
            updateLocalComment(comment);
        }
        return comment;
    }

    /**
     * Returns list of comments included in specified page. {@link PageTextAdapter#commentCache A cache mechanism} is
     * used which is cleared at the time a comment is saved or removed.
     *
     * @param page the page.
     * @return list of the comments in the page. Returns an empty list if there's no comment in the page; doesn't return {@code null}.
     */
    @SuppressWarnings("WeakerAccess")
    public List<Comment> getCommentsForPage(final Page page) {
        // With no comment list loaded, an empty list is returned and nothing is cached.
        if (adapter.comments == null) {
            return Collections.emptyList();
        }
        List<Comment> filtered = adapter.commentCache.get(page.getPosition());
        if (filtered == null) {
            filtered = new ArrayList<Comment>();
            final int pagePosition = page.getPosition();
            for (Comment comment : adapter.comments) {
                // A comment whose pages cannot be located is left out rather than failing the
                // whole page.
                try {
                    final int startPosition = adapter.pageIndex.findPage(comment.getSectionTitle(), comment.getSectionNo(), comment.getStartPage()).getPosition();
                    final int endPosition = adapter.pageIndex.findPage(comment.getSectionTitle(), comment.getSectionNo(), comment.getEndPage()).getPosition();
                    // The range is inclusive, so the start and end pages both list the comment.
                    if (startPosition <= pagePosition && endPosition >= pagePosition) {
                        filtered.add(comment);
                    }
                } catch (Exception ignored) {
                }
            }
            adapter.commentCache.put(pagePosition, filtered);
        }
        return filtered;
    }

    /**
     * Removes specified comment from the list and from the library. See {@link LibraryDataProvider#removeComment(Comment, boolean) LibraryDataProvider.removeComment(Comment, true)}.
     * @param comment the comment.
     * @return true if successfull. false means comment couldn't be removed (see {@link LibraryDataProvider#removeComment(Comment, boolean) removeComment()}).
     */
    public boolean removeComment(Comment comment) {
        // The local list and cache change only after the library removal succeeds.
        if (LibraryDataProvider.getInstance().removeComment(comment, true)) {
            adapter.comments.remove(comment);
            adapter.commentCache.trimToSize(-1);
            return true;
        } else {
            return false;
        }
    }

    public boolean saveComment(Comment comment) {
        if (LibraryDataProvider.getInstance().saveComment(comment) != null) {
            // Unlike addComment, the comment passed in goes into the list, not the one the library
            // returns.
            updateLocalComment(comment);
            return true;
        }
        return false;
    }

    public void updateLocalComment(Comment comment) {
        // Matching uses Comment.equals: a match is replaced, anything else appended. The cache is
        // then emptied so each page filters the list again.
        int idx = adapter.comments.indexOf(comment);
        if (idx >= 0) {
            adapter.comments.set(idx, comment);
        } else {
            adapter.comments.add(comment);
        }
        adapter.commentCache.trimToSize(-1);
    }
}
