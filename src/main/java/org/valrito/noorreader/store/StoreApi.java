package org.valrito.noorreader.store;

import java.util.Date;
import java.util.Map;

import org.valrito.noorreader.store.model.Comment;

import unnamed.AnnotationSetRequest;
import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.BookAddRequest;
import unnamed.BookAnnotationList;
import unnamed.BookInfo;
import unnamed.BookMarkList;
import unnamed.BookMarkSetRequest;
import unnamed.BookProduct;
import unnamed.BookRate;
import unnamed.BookSalesInfo;
import unnamed.BookSeries;
import unnamed.BookSubjectList;
import unnamed.Event;
import unnamed.OwnerInfo;
import unnamed.OwnerList;
import unnamed.PackageInfo2;
import unnamed.RawRequest;
import unnamed.RawResponse;
import unnamed.SubjectInfo;
import unnamed.SubscriptionLogRequest;
import unnamed.hh;
import unnamed.m80;
import unnamed.o50;
import unnamed.q12;
import unnamed.r21;
import unnamed.w20;
import unnamed.w71;
import unnamed.zd;

/**
 * Store endpoints. Every fixed path carries the "/10" suffix. postToUrl is the exception, since
 * its target comes with each call. getDashboard is the only call that takes separate values
 * instead of a field map or request object. MySubscriptionCredit returns the Event record that
 * Subscription stores and checks.
 */
interface StoreApi {

    /**
     * Authenticate user.
     *
     * @param fields form fields
     */
    @r21("SignIn/10")
    @o50
    hh<ApiResult<Boolean>> signIn(@w20 Map<String, Object> fields);

    /*
     * Dashboard Section
     */
    @m80("DashboardShowCase/10")
    hh<ApiResult<String>> getDashboard(
            @w71("appVersion") int version,
            @w71("UsageType") String usageType);

    /*
     * Store Section
     */


    /**
     * Get list of owner information for a specific book.
     *
     * @param fields form fields
     * @return owner list information
     */
    @r21("OwnerInfoList/10")
    @o50
    hh<ApiListResult<OwnerInfo>> getOwnerInfoList(
            @w20 Map<String, Object> fields);

    /**
     * Get list of creator information.
     *
     * @param fields form fields
     * @return creator list information
     */
    @r21("CreatorInfoList/10")
    @o50
    hh<ApiListResult<OwnerInfo>> getCreatorInfoList(
            @w20 Map<String, Object> fields);

    /**
     * Get list of subject which a book belongs to it.
     *
     * @param fields form fields
     * @return book subject list information
     */
    @r21("BookSubjectByList/10")
    @o50
    hh<ApiResult<BookSubjectList>> getBookSubjectList(
            @w20 Map<String, Object> fields);

    /**
     * Get list of book packages.
     *
     * @param fields form fields
     * @return package list
     */
    @r21("PackageInfoList/10")
    @o50
    hh<ApiListResult<BookProduct>> getPackageInfoList(
            @w20 Map<String, Object> fields);

    /**
     * Get list of books by other.
     *
     * @param fields form fields
     * @return book list
     */
    @r21("BookListByOther/10")
    @o50
    hh<ApiListResult<BookSeries>> getBookListByOther(
            @w20 Map<String, Object> fields);

    /**
     * Get list of book packages and subscription.
     *
     * @param fields form fields
     * @return book list
     */
    @r21("BookListAllInOne/10")
    @o50
    hh<ApiListResult<BookSeries>> getBookListAllInOne(
            @w20 Map<String, Object> fields);

    /**
     * Get next list of book packages and subscription.
     *
     * @param fields form fields
     * @return book list
     */
    @r21("BookListAllInOneNext/10")
    @o50
    hh<ApiListResult<BookSeries>> getBookListAllInOneNext(
            @w20 Map<String, Object> fields);

    /**
     * Get list of subject information.
     *
     * @param fields form fields
     * @return subject list
     */
    @r21("SubjectInfoList/10")
    @o50
    hh<ApiListResult<SubjectInfo>> getSubjectInfoList(
            @w20 Map<String, Object> fields
    );

    /*
    * Book Section
    */

    /**
     * Get credit information of a specific book.
     *
     * @param fields form fields
     * @return book sales information
     */
    @r21("BookSalesInfo/10")
    @o50
    hh<ApiListResult<BookSalesInfo>> getBookSalesInfo(
            @w20 Map<String, Object> fields);

    /**
     * Get book information.
     *
     * @param fields form fields
     * @return book information
     */
    @r21("BookInfo/10")
    @o50
    hh<ApiResult<BookInfo>> getBookInfo(
            @w20 Map<String, Object> fields);


    /**
     * Get book list of a specific owner with wishing and bought flag.
     *
     * @param fields form fields
     * @return book list of users
     */
    @r21("BookListByUser/10")
    @o50
    hh<ApiListResult<BookSeries>> getBookListByUser(
            @w20 Map<String, Object> fields);

    /**
     * Same field-map form as BookListByUser, but for the wishing list only.
     */
    @r21("BookListByUserWishing/10")
    @o50
    hh<ApiListResult<BookSeries>> getBookListByUserWishing(
            @w20 Map<String, Object> fields);

    /**
     * Unlike the map-based calls around it, this one takes a request object and carries no second
     * annotation.
     */
    @r21("BookAddByUser/10")
    hh<ApiResult<Boolean>> addBookByUser(
            @zd BookAddRequest request);


    /**
     * Add book to user wishing list.
     *
     * @param fields form fields
     */
    @r21("BookAddWishingByUser/10")
    @o50
    hh<ApiResult<Boolean>> addBookWishingByUser(
            @w20 Map<String, Object> fields);

    /**
     * Remove book from user wishing list.
     *
     * @param fields form fields
     * @return true if you successfully deleted a book from wishing list.
     */
    @r21("BookRemoveWishingByUser/10")
    @o50
    hh<ApiResult<Boolean>> removeBookWishingByUser(
            @w20 Map<String, Object> fields);

    /**
     * Returns a single package, unlike PackageInfoList, which returns a list of BookProduct.
     */
    @r21("PackageInfo/10")
    @o50
    hh<ApiResult<PackageInfo2>> getPackageInfo(
            @w20 Map<String, Object> fields);

    /*
     * Comment Section
     */

    /**
     * Get comment list.
     *
     * @param fields form fields
     */
    @r21("CommentList/10")
    @o50
    hh<ApiListResult<Comment>> getCommentList(
            @w20 Map<String, Object> fields);

    /**
     * Get comment list for user.
     *
     * @param fields form fields
     */
    @r21("CommentListForUser/10")
    @o50
    hh<ApiListResult<Comment>> getCommentListForUser(
            @w20 Map<String, Object> fields);

    /**
     * Insert a comment.
     *
     * @param fields form fields
     */
    @r21("CommentInsert/10")
    @o50
    hh<ApiResult<Boolean>> insertComment(
            @w20 Map<String, Object> fields);

    /**
     * Update a comment.
     *
     * @param fields form fields
     */
    @r21("CommentUpdate/10")
    @o50
    hh<ApiResult<Boolean>> updateComment(
            @w20 Map<String, Object> fields);

    /**
     * Delete a comment.
     *
     * @param fields form fields
     */
    @r21("CommentDelete/10")
    @o50
    hh<ApiResult<Boolean>> deleteComment(
            @w20 Map<String, Object> fields);

    /**
     * Set rate of a comment.
     *
     * @param fields form fields
     */
    @r21("CommentRateSet/10")
    @o50
    hh<ApiResult<Boolean>> setCommentRate(
            @w20 Map<String, Object> fields);

    /**
     * Report violation of a comment.
     *
     * @param fields form fields
     */
    @r21("CommentViolationSet/10")
    @o50
    hh<ApiResult<Boolean>> setCommentViolation(
            @w20 Map<String, Object> fields);

    /**
     * Get rate of a book.
     *
     * @param fields form fields
     */
    @r21("BookRateGet/10")
    @o50
    hh<ApiResult<BookRate>> getBookRate(
            @w20 Map<String, Object> fields);

    /*
     * Book Annotation
     */

    /**
     * Set book annotations.
     */
    @r21("BookAnnotationSetList/10")
    hh<ApiResult<Date>> setBookAnnotationList(
            @zd AnnotationSetRequest request);

    /**
     * Get book annotations.
     *
     * @param fields form fields
     */
    @r21("BookAnnotationList/10")
    @o50
    hh<ApiResult<BookAnnotationList>> getBookAnnotationList(
            @w20 Map<String, Object> fields);


    /*
     * Book Marks
     */

    /**
     * Set book marks.
     */
    @r21("BookMarkSetList/10")
    hh<ApiResult<Date>> setBookMarkList(
            @zd BookMarkSetRequest request);

    /**
     * Get book marks.
     *
     * @param fields form fields
     */
    @r21("BookMarkList/10")
    @o50
    hh<ApiResult<BookMarkList>> getBookMarkList(
            @w20 Map<String, Object> fields);


    /*
     * Subscription
     */

    /**
     * Get owner list
     *
     * @param fields form fields
     */
    @r21("OwnerListByBook/10")
    @o50
    hh<ApiResult<OwnerList>> getOwnerListByBook(
            @w20 Map<String, Object> fields);

    /**
     * Add device to user account and check if it can be added or not.
     *
     * @param fields form fields
     */
    @r21("DeviceAdd/10")
    @o50
    hh<ApiResult<String>> addDevice(
            @w20 Map<String, Object> fields);

    /**
     * Add guest device.
     *
     * @param fields form fields
     */
    @r21("DeviceGuestAdd/10")
    @o50
    hh<ApiResult<String>> addGuestDevice(
            @w20 Map<String, Object> fields);


    /**
     * Remove device from user account.
     *
     * @param fields form fields
     */
    @r21("DeviceRemove/10")
    @o50
    hh<ApiResult<Boolean>> removeDevice(
            @w20 Map<String, Object> fields);

    /**
     * Get current user processed credit for specific device
     *
     * @param fields form fields
     */
    @r21("MySubscriptionCredit/10")
    @o50
    hh<ApiResult<Event>> getMySubscriptionCredit(
            @w20 Map<String, Object> fields);

    /**
     * Set subscription log.
     *
     * @param request request containing required fields.
     */
    @r21("SetSubscriptionLog/10")
    hh<ApiResult<Boolean>> setSubscriptionLog(
            @zd SubscriptionLogRequest request);

    /*
     *  Generic Post
     */

    @r21
    hh<ApiResult<RawResponse>> postToUrl(
            @q12 String url,
            @zd RawRequest raw);
}
