/*
 * Declares the Retrofit service for the support-ticket endpoints: four form-encoded POSTs (create,
 * read, close and add activity) and two GETs (subject list and ticket detail). Every request sends
 * the encrypted client id, and FeedbackClient fills inoorId with the account's user name. All
 * responses except the subject list are parsed into the nested Result, whose IsSuccess flag alone
 * decides isFailed. Result also builds the error objects FeedbackClient returns when a call throws
 * or when the server answers with status 500 or above.
 */
package org.valrito.noorreader.support;

import com.google.gson.annotations.SerializedName;

import org.valrito.noorreader.bookserivce.ErrorType;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import unnamed.ApiListResult;
import unnamed.ApiResult;
import unnamed.Subject;
import unnamed.TicketDetail;

interface FeedbackApi {

	/**
	 * The relative path is resolved against the incident base URL that FeedbackClient gives
	 * Retrofit. The subjectId field may be sent empty, as sendFeedback does.
	 */
	@FormUrlEncoded
	@POST("create") Call<Result<String>> createIncident(
			@Field("clientId") String clientId,
			@Field("inoorId") String inoorId,
			@Field("subjectId") String subject,
			@Field("title") String title,
			@Field("description") String description);

	@FormUrlEncoded
	@POST("read") Call<Result<String>> readIncident(
			@Field("clientId") String clientId,
			@Field("inoorId") String inoorId,
			@Field("incidentId") String incidentId);

	@FormUrlEncoded
	@POST("close") Call<Result<String>> closeIncident(
			@Field("clientId") String clientId,
			@Field("inoorId") String inoorId,
			@Field("incidentId") String incidentId,
			@Field("rate") float rate);

	/**
	 * The ticket title travels in the "subject" field here, while createIncident sends it as
	 * "title".
	 */
	@FormUrlEncoded
	@POST("createactivity") Call<Result<String>> createActivity(
			@Field("clientId") String clientId,
			@Field("inoorId") String inoorId,
			@Field("incidentId") String incidentId,
			@Field("subject") String title,
			@Field("description") String description);

	/**
	 * The subject list is parsed as ApiListResult rather than Result, so Result's IsSuccess
	 * handling does not apply to it.
	 */
	@GET("getsubjectlist") Call<ApiListResult<Subject>> getSubjectList(
			@Query("clientId") String clientId
	);

	/**
	 * pageNumber is sent as given; FeedbackClient.getDetail passes page + 1, so a zero-based page
	 * 0 goes out as 1.
	 */
	@GET("getdetail") Call<Result<TicketDetail>> getDetail(
			@Query("clientId") String clientId,
			@Query("inoorId") String inoorId,
			@Query("incidentId") String incidentId,
			@Query("pageNumber") int pageNumber,
			@Query("count") int count
	);

	/**
	 * Result of a support service call; failure is read from the IsSuccess field.
	 */
	final class Result<D> extends ApiResult<D> {

		/**
		 * Gson fills both fields from the response JSON; the error factories below set statusCode
		 * directly instead.
		 */
		@SerializedName("StatusCode") private int statusCode;
		@SerializedName("IsSuccess") private boolean success;

		@Override
		public final boolean isFailed() {
			// Failure depends only on IsSuccess, not on statusCode, so a reply that lacks
			// IsSuccess keeps false and counts as failed.
			return !success;
		}

		@Override
		public final int getStatusCode() {
			return statusCode;
		}

		@Override
		public final void markFailed() {
			statusCode = 1;
			success = false;
		}

		/**
		 * Used for replies with status 500 or more: success stays false, so the result reports
		 * failed, and the code and message fields come from ApiResult.
		 */
		public static Result generalError() {
			Result result = new Result();
			result.statusCode = 0;
			result.code = 0;
			result.message = "خطایی رخ داده است";
			return result;
		}

		/**
		 * Maps the exception's ErrorType to a negative status code; for example, a timeout yields
		 * -501 with the ErrorType's message, and unlisted types give 0. Unlike generalError, the
		 * inherited code field is left untouched.
		 */
		public static Result fromError(Exception exception) {
			ErrorType errorType = ErrorType.fromException(exception);
			int code;
			switch (errorType) {
				case ILLEGAL_URI:
					code = -502;
					break;
				case IO_READ_WRITE_ERROR:
					code = -503;
					break;
				case TIME_OUT:
					code = -501;
					break;
				case UNKNOWN_HOST:
					code = -500;
					break;
				default:
					code = 0;
			}
			Result result = new Result();
			result.statusCode = code;
			result.message = errorType.getMessage();
			return result;
		}
	}
}
