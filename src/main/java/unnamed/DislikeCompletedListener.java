package unnamed;

import org.valrito.noorreader.store.model.Comment;

/**
 * The store's answer to a dislike of a comment.
 */
public final class DislikeCompletedListener extends LikeCompletedListener {
    public DislikeCompletedListener(CommentViewHolder holder, Comment comment) {
        super(holder, comment, 2);
    }
}
