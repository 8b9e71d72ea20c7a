package org.valrito.noorreader.support;

import org.valrito.noorreader.bookserivce.ErrorType;

import unnamed.ApiCall;
import unnamed.ApiGet;
import unnamed.ApiParam;
import unnamed.ApiPath;
import unnamed.ApiResult;
import unnamed.IncidentDetail;
import unnamed.QueryParam;
import unnamed.RequiresAuth;
import unnamed.SerializedName;

interface FeedbackApi {

	@RequiresAuth
	@ApiPath("create") ApiCall<Result<String>> createIncident(
			@ApiParam("clientId") String clientId,
			@ApiParam("inoorId") String inoorId,
			@ApiParam("subjectId") String subject,
			@ApiParam("title") String title,
			@ApiParam("description") String description);

	@RequiresAuth
	@ApiPath("read") ApiCall<Result<String>> readIncident(
			@ApiParam("clientId") String clientId,
			@ApiParam("inoorId") String inoorId,
			@ApiParam("incidentId") String incidentId);

	@RequiresAuth
	@ApiPath("close") ApiCall<Result<String>> closeIncident(
			@ApiParam("clientId") String clientId,
			@ApiParam("inoorId") String inoorId,
			@ApiParam("incidentId") String incidentId,
			@ApiParam("rate") float rate);

	/**
	 * The reply title is sent under "subject" here. createIncident sends it as "title" and uses
	 * "subjectId" for the subject.
	 */
	@RequiresAuth
	@ApiPath("createactivity") ApiCall<Result<String>> createActivity(
			@ApiParam("clientId") String clientId,
			@ApiParam("inoorId") String inoorId,
			@ApiParam("incidentId") String incidentId,
			@ApiParam("subject") String title,
			@ApiParam("description") String description);

	/**
	 * Declared with Object, so the body type is set only by FeedbackClient's cast to
	 * ApiListResult.
	 */
	@ApiGet("getsubjectlist") ApiCall<Object> getSubjectList(
			@QueryParam("clientId") String clientId
	);

	@ApiGet("getdetail") ApiCall<Result<IncidentDetail>> getDetail(
			@QueryParam("clientId") String clientId,
			@QueryParam("inoorId") String inoorId,
			@QueryParam("incidentId") String incidentId,
			@QueryParam("pageNumber") int pageNumber,
			@QueryParam("count") int count
	);

	/**
	 * Result of a support service call; failure is read from the IsSuccess field.
	 */
	final class Result<D> extends ApiResult<D> {

		@SerializedName("StatusCode") private int statusCode;
		@SerializedName("IsSuccess") private boolean success;

		@Override
		public final boolean isFailed() {
			return !success;
		}

		@Override
		public final int getStatusCode() {
			return statusCode;
		}

		@Override
		public final void markFailed() {
			statusCode = 1;
		}

		/**
		 * Used for status 500 and above. success keeps its default of false, so isFailed() is
		 * true.
		 */
		public static Result generalError() {
			Result result = new Result();
			result.statusCode = 0;
			result.code = 0;
			result.message = "خطایی رخ داده است";
			return result;
		}

		/**
		 * The exception kind becomes a negative status code, and success stays false, so the
		 * result reads as failed. For example, a timeout gives statusCode -501.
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
