package unnamed;

import org.valrito.noorreader.store.model.Comment;

/**
 * The store's answer to a like of a comment: on success the counts move to the new vote (a
 * former opposite vote is taken back) and the row is drawn again.
 */
public class LikeCompletedListener implements ResultCallback {
    public final CommentViewHolder holder;
    public final Comment comment;
    public final int rate;

    public LikeCompletedListener(CommentViewHolder holder, Comment comment) {
        this(holder, comment, 1);
    }

    LikeCompletedListener(CommentViewHolder holder, Comment comment, int rate) {
        this.holder = holder;
        this.comment = comment;
        this.rate = rate;
    }

    @Override
    public final void onResult(Object result) {
        holder.setLikeButtonsEnabled(true);
        if (!Boolean.TRUE.equals(result))
            return;
        int previous = comment.getUserCommentRateId();
        if (previous != rate) {
            if (rate == 1) {
                comment.setLikeCount(comment.getLikeCount() + 1);
                if (previous == 2)
                    comment.setDislikeCount(comment.getDislikeCount() - 1);
            } else {
                comment.setDislikeCount(comment.getDislikeCount() + 1);
                if (previous == 1)
                    comment.setLikeCount(comment.getLikeCount() - 1);
            }
            comment.setUserCommentRateId(rate);
        }
        if (comment == holder.comment)
            holder.bind(comment);
        CommentViewHolder.showRegisteredToast(holder);
    }
}
