package org.valrito.noorreader.store;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.valrito.noorreader.store.model.Comment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import unnamed.AnnotationSetRequest;
import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.BookAccessRequest;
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
import unnamed.OrderStatus;
import unnamed.OwnerList;
import unnamed.BookPackage;
import unnamed.RawRequest;
import unnamed.RawResponse;
import unnamed.SubjectInfo;
import unnamed.SubscriptionLogRequest;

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
    @POST("SignIn/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> signIn(@FieldMap Map<String, Object> fields);

    /**
     * Check whether the visitor's device holds a subscription.
     *
     * @param fields form fields
     */
    @POST("CheckSubscription/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> checkSubscription(@FieldMap Map<String, Object> fields);

    /*
     * Dashboard Section
     */
    @GET("DashboardShowCase/10")
    Call<ApiResult<String>> getDashboard(
            @Query("appVersion") int version,
            @Query("UsageType") String usageType);

    /*
     * Store Section
     */


    /**
     * Get list of owner information for a specific book.
     *
     * @param fields form fields
     * @return owner list information
     */
    @POST("OwnerInfoList/10")
    @FormUrlEncoded
    Call<ApiListResult<OwnerInfo>> getOwnerInfoList(
            @FieldMap Map<String, Object> fields);

    /**
     * Get list of creator information.
     *
     * @param fields form fields
     * @return creator list information
     */
    @POST("CreatorInfoList/10")
    @FormUrlEncoded
    Call<ApiListResult<OwnerInfo>> getCreatorInfoList(
            @FieldMap Map<String, Object> fields);

    /**
     * Get list of subject which a book belongs to it.
     *
     * @param fields form fields
     * @return book subject list information
     */
    @POST("BookSubjectByList/10")
    @FormUrlEncoded
    Call<ApiResult<BookSubjectList>> getBookSubjectList(
            @FieldMap Map<String, Object> fields);

    /**
     * Get list of book packages.
     *
     * @param fields form fields
     * @return package list
     */
    @POST("PackageInfoList/10")
    @FormUrlEncoded
    Call<ApiListResult<BookProduct>> getPackageInfoList(
            @FieldMap Map<String, Object> fields);

    /**
     * Get list of books by other.
     *
     * @param fields form fields
     * @return book list
     */
    @POST("BookListByOther/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSeries>> getBookListByOther(
            @FieldMap Map<String, Object> fields);

    /**
     * Get list of book packages and subscription.
     *
     * @param fields form fields
     * @return book list
     */
    @POST("BookListAllInOne/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSeries>> getBookListAllInOne(
            @FieldMap Map<String, Object> fields);

    /**
     * Get next list of book packages and subscription.
     *
     * @param fields form fields
     * @return book list
     */
    @POST("BookListAllInOneNext/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSeries>> getBookListAllInOneNext(
            @FieldMap Map<String, Object> fields);

    /**
     * Get list of subject information.
     *
     * @param fields form fields
     * @return subject list
     */
    @POST("SubjectInfoList/10")
    @FormUrlEncoded
    Call<ApiListResult<SubjectInfo>> getSubjectInfoList(
            @FieldMap Map<String, Object> fields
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
    @POST("BookSalesInfo/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSalesInfo>> getBookSalesInfo(
            @FieldMap Map<String, Object> fields);

    /**
     * Get book information.
     *
     * @param fields form fields
     * @return book information
     */
    @POST("BookInfo/10")
    @FormUrlEncoded
    Call<ApiResult<BookInfo>> getBookInfo(
            @FieldMap Map<String, Object> fields);


    /**
     * Get book list of a specific owner with wishing and bought flag.
     *
     * @param fields form fields
     * @return book list of users
     */
    @POST("BookListByUser/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSeries>> getBookListByUser(
            @FieldMap Map<String, Object> fields);

    /**
     * Same field-map form as BookListByUser, but for the wishing list only.
     */
    @POST("BookListByUserWishing/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSeries>> getBookListByUserWishing(
            @FieldMap Map<String, Object> fields);

    /**
     * Unlike the map-based calls around it, this one takes a request object and carries no second
     * annotation.
     */
    @POST("BookAddByUser/10")
    Call<ApiResult<Boolean>> addBookByUser(
            @Body BookAddRequest request);


    /**
     * Add book to user wishing list.
     *
     * @param fields form fields
     */
    @POST("BookAddWishingByUser/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> addBookWishingByUser(
            @FieldMap Map<String, Object> fields);

    /**
     * Remove book from user wishing list.
     *
     * @param fields form fields
     * @return true if you successfully deleted a book from wishing list.
     */
    @POST("BookRemoveWishingByUser/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> removeBookWishingByUser(
            @FieldMap Map<String, Object> fields);

    /**
     * Get books by their ids.
     *
     * @param fields form fields
     * @return book list
     */
    @POST("BookListByIds/10")
    @FormUrlEncoded
    Call<ApiListResult<BookSeries>> getBooksByIds(
            @FieldMap Map<String, Object> fields);

    /**
     * Get series changed since a timestamp, out of the given ids.
     *
     * @param fields form fields
     */
    @POST("SeriesStatusList/10")
    @FormUrlEncoded
    Call<ApiResult<List<BookSeries>>> getSeriesStatus(
            @FieldMap Map<String, Object> fields);

    /**
     * Get books changed since a timestamp, out of the given ids.
     *
     * @param fields form fields
     */
    @POST("BookStatusList/10")
    @FormUrlEncoded
    Call<ApiResult<List<BookSeries>>> getBooksStatus(
            @FieldMap Map<String, Object> fields);

    /**
     * Get ids of the volumes changed since a timestamp, out of the given ids.
     *
     * @param fields form fields
     */
    @POST("VolumeChangeList/10")
    @FormUrlEncoded
    Call<ApiResult<List<String>>> getVolumeChanges(
            @FieldMap Map<String, Object> fields);

    /**
     * Get prices of the books in the request.
     */
    @POST("BookPriceList/10")
    Call<ApiResult<List<BookProduct>>> getBookPrices(
            @Body AnnotationSetRequest request);

    /**
     * Get ids of the books in the request the visitor may open.
     */
    @POST("BookAccessCheck/10")
    Call<ApiResult<List<String>>> checkBooksAccess(
            @Body BookAccessRequest request);

    /**
     * Get orders of the user.
     *
     * @param fields form fields
     * @return order list
     */
    @POST("OrderList/10")
    @FormUrlEncoded
    Call<ApiListResult<OrderStatus>> getOrders(
            @FieldMap Map<String, Object> fields);

    /**
     * Returns a single package, unlike PackageInfoList, which returns a list of BookProduct.
     */
    @POST("PackageInfo/10")
    @FormUrlEncoded
    Call<ApiResult<BookPackage>> getPackageInfo(
            @FieldMap Map<String, Object> fields);

    /*
     * Comment Section
     */

    /**
     * Get comment list.
     *
     * @param fields form fields
     */
    @POST("CommentList/10")
    @FormUrlEncoded
    Call<ApiListResult<Comment>> getCommentList(
            @FieldMap Map<String, Object> fields);

    /**
     * Get comment list for user.
     *
     * @param fields form fields
     */
    @POST("CommentListForUser/10")
    @FormUrlEncoded
    Call<ApiListResult<Comment>> getCommentListForUser(
            @FieldMap Map<String, Object> fields);

    /**
     * Insert a comment.
     *
     * @param fields form fields
     */
    @POST("CommentInsert/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> insertComment(
            @FieldMap Map<String, Object> fields);

    /**
     * Update a comment.
     *
     * @param fields form fields
     */
    @POST("CommentUpdate/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> updateComment(
            @FieldMap Map<String, Object> fields);

    /**
     * Delete a comment.
     *
     * @param fields form fields
     */
    @POST("CommentDelete/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> deleteComment(
            @FieldMap Map<String, Object> fields);

    /**
     * Set rate of a comment.
     *
     * @param fields form fields
     */
    @POST("CommentRateSet/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> setCommentRate(
            @FieldMap Map<String, Object> fields);

    /**
     * Report violation of a comment.
     *
     * @param fields form fields
     */
    @POST("CommentViolationSet/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> setCommentViolation(
            @FieldMap Map<String, Object> fields);

    /**
     * Get rate of a book.
     *
     * @param fields form fields
     */
    @POST("BookRateGet/10")
    @FormUrlEncoded
    Call<ApiResult<BookRate>> getBookRate(
            @FieldMap Map<String, Object> fields);

    /*
     * Book Annotation
     */

    /**
     * Set book annotations.
     */
    @POST("BookAnnotationSetList/10")
    Call<ApiResult<Date>> setBookAnnotationList(
            @Body AnnotationSetRequest request);

    /**
     * Get book annotations.
     *
     * @param fields form fields
     */
    @POST("BookAnnotationList/10")
    @FormUrlEncoded
    Call<ApiResult<BookAnnotationList>> getBookAnnotationList(
            @FieldMap Map<String, Object> fields);


    /*
     * Book Marks
     */

    /**
     * Set book marks.
     */
    @POST("BookMarkSetList/10")
    Call<ApiResult<Date>> setBookMarkList(
            @Body BookMarkSetRequest request);

    /**
     * Get book marks.
     *
     * @param fields form fields
     */
    @POST("BookMarkList/10")
    @FormUrlEncoded
    Call<ApiResult<BookMarkList>> getBookMarkList(
            @FieldMap Map<String, Object> fields);


    /*
     * Subscription
     */

    /**
     * Get owner list
     *
     * @param fields form fields
     */
    @POST("OwnerListByBook/10")
    @FormUrlEncoded
    Call<ApiResult<OwnerList>> getOwnerListByBook(
            @FieldMap Map<String, Object> fields);

    /**
     * Add device to user account and check if it can be added or not.
     *
     * @param fields form fields
     */
    @POST("DeviceAdd/10")
    @FormUrlEncoded
    Call<ApiResult<String>> addDevice(
            @FieldMap Map<String, Object> fields);

    /**
     * Add guest device.
     *
     * @param fields form fields
     */
    @POST("DeviceGuestAdd/10")
    @FormUrlEncoded
    Call<ApiResult<String>> addGuestDevice(
            @FieldMap Map<String, Object> fields);


    /**
     * Remove device from user account.
     *
     * @param fields form fields
     */
    @POST("DeviceRemove/10")
    @FormUrlEncoded
    Call<ApiResult<Boolean>> removeDevice(
            @FieldMap Map<String, Object> fields);

    /**
     * Get current user processed credit for specific device
     *
     * @param fields form fields
     */
    @POST("MySubscriptionCredit/10")
    @FormUrlEncoded
    Call<ApiResult<Event>> getMySubscriptionCredit(
            @FieldMap Map<String, Object> fields);

    /**
     * Set subscription log.
     *
     * @param request request containing required fields.
     */
    @POST("SetSubscriptionLog/10")
    Call<ApiResult<Boolean>> setSubscriptionLog(
            @Body SubscriptionLogRequest request);

    /*
     *  Generic Post
     */

    @POST
    Call<ApiResult<RawResponse>> postToUrl(
            @Url String url,
            @Body RawRequest raw);
}
