/*
 * Holds one user review of a book as Gson maps it from JSON, where each field is filled from the
 * JSON key named in its annotation. It exposes getters for the server-supplied values and setters
 * only for the fields the client may change locally: book id, like and dislike counts, rating,
 * status, message and rate id. The nested enum maps the numeric status strings "-1", "0" and "1"
 * to the rejected, not published and published states. Ownership is decided by comparing the
 * stored user id with the signed-in account's user name.
 */
package org.valrito.noorreader.store.model;

import com.google.gson.annotations.SerializedName;

import org.valrito.account.INoorAccount;

public final class Comment
{
    @SerializedName("Id")
    private int commentId;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("UserFullName")
    private String userFullName;

    @SerializedName("InsertDate")
    private String insertDate;

    @SerializedName("UpdateDate")
    private String updateDate;

    /**
     * Gson fills this from the Status key through the annotated constants of CommentState below.
     */
    @SerializedName("Status")
    private CommentState status;

    @SerializedName("Message")
    private String message;

    /**
     * Stored as a float, so the rating may be fractional.
     */
    @SerializedName("BookRate")
    private float bookRate;

    @SerializedName("LikeCount")
    private int likeCount;

    @SerializedName("DislikeCount")
    private int dislikeCount;

    @SerializedName("UserCommentRateId")
    private int userCommentRateId;


    @SerializedName("OperatorMessage")
    private String operatorMessage;


    @SerializedName("UserId")
    private String userId;


    @SerializedName("BookId")
    private String bookId;

    @SerializedName("IsDeleted")
    private boolean isDeleted;

    /**
     * @return insert date time as string.
     */
    public final String getInsertDate() {
        // Returned exactly as received; the string is not parsed into a date here.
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
     * Compares userId to the account's userName field rather than to an id field. A review whose
     * JSON lacked UserId leaves userId null, and this call then throws a NullPointerException.
     */
    public final boolean isOwnComment()
    {
        return userId.equals(INoorAccount.getInstance().userName);
    }

    /**
     * Gson matches the JSON value to each constant through its SerializedName, so the server sends
     * "1" to mean published, not the ordinal.
     */
    public enum CommentState {
        @SerializedName("-1")
        COMMENT_REJECTED,

        @SerializedName("0")
        COMMENT_NOT_PUBLISHED,

        @SerializedName("1")
        COMMENT_PUBLISHED
    }

}
