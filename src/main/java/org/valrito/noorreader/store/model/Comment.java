package org.valrito.noorreader.store.model;

import org.valrito.account.INoorAccount;

import unnamed.hl1;

public final class Comment
{
    @hl1("Id")
    private int commentId;

    @hl1("UserName")
    private String userName;

    @hl1("UserFullName")
    private String userFullName;

    /**
     * Insert and update dates are kept as the strings received; nothing here parses them.
     */
    @hl1("InsertDate")
    private String insertDate;

    @hl1("UpdateDate")
    private String updateDate;

    @hl1("Status")
    private CommentState status;

    @hl1("Message")
    private String message;

    @hl1("BookRate")
    private float bookRate;

    @hl1("LikeCount")
    private int likeCount;

    @hl1("DislikeCount")
    private int dislikeCount;

    @hl1("UserCommentRateId")
    private int userCommentRateId;


    @hl1("OperatorMessage")
    private String operatorMessage;


    @hl1("UserId")
    private String userId;


    @hl1("BookId")
    private String bookId;

    @hl1("IsDeleted")
    private boolean isDeleted;

    /**
     * @return insert date time as string.
     */
    public final String getInsertDate() {
        return insertDate;
    }


    public final int getCommentId() {
        return commentId;
    }

    public final int getDislikeCount()
    {
        return dislikeCount;
    }

    public final int getLikeCount()
    {
        return likeCount;
    }

    public final float getBookRate() {
        return bookRate;
    }

    /**
     * @return Publication state of the comment: not published yet, published or rejected.
     */
    public final CommentState getStatus() {
        return status;
    }

    /**
     * Regular text message
     * @return User text message about the book.
     */
    public final String getMessage() {
        return message;
    }

    public final String getUserFullName()
    {
        return userFullName;
    }

    /**
     * @return Comment rate id.
     */
    public final int getUserCommentRateId() {
        return userCommentRateId;
    }

    /**
     * Reviewer user name
     * @return Reviewer name
     */
    public final String getUserName() {
        return userName;
    }

    public final String getOperatorMessage() {
        return operatorMessage;
    }

    public final String getBookId() {
        return bookId;
    }


    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public final void setLikeCount(int likeCount) { this.likeCount = likeCount; }

    public final void setBookRate(float bookRate) {
        this.bookRate = bookRate;
    }

    public final void setStatus(CommentState status)
    {
        this.status = status;
    }

    public final void setMessage(String message) {
        this.message = message;
    }


    public final void setUserCommentRateId(int userCommentRateId) {
        this.userCommentRateId = userCommentRateId;
    }

    /**
     * Compares userId with the account's userName using case-sensitive equals. A null userId
     * throws NullPointerException.
     */
    public final boolean isOwnComment()
    {
        return userId.equals(INoorAccount.getInstance().userName);
    }

    public enum CommentState {
        @hl1("-1")
        COMMENT_REJECTED,

        @hl1("0")
        COMMENT_NOT_PUBLISHED,

        @hl1("1")
        COMMENT_PUBLISHED
    }

}
