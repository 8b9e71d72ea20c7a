/*
 * Carries the outcome of a sale: a payment status plus the product ids it covers, and can tell
 * whether a given product was included. The constructor sorts the ids in place, so the caller's
 * array is reordered too, and membership checks can then use binary search.
 */
package org.valrito.noorreader.content;

import java.util.Arrays;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public final class SalesResult {

	public final PaymentStatus paymentStatus;

	public final int[] ids;

	public int sequence;

	/**
	 * Relies on the sort done in the constructor, and ids must be non-null here; a non-negative
	 * index means the id was found.
	 */
	public final boolean containsId(int id) {
		return Arrays.binarySearch(ids, id) >= 0;
	}

	public SalesResult(int[] ids, int sequence, PaymentStatus paymentStatus) {
		super();
		this.paymentStatus = paymentStatus;
		this.ids = ids;
		this.sequence = sequence;
		// this needs to be sorted so we can use binary search on it later
		if (ids != null) {
			Arrays.sort(ids);
		}
	}

	public enum PaymentStatus {
		SUCCESSFUL(1, R.string.payment_successful),
		BANK_ERROR_CANCEL(2, R.string.payment_error_or_cancelled),
		INOOR_CANCEL(3, R.string.payment_cancelled),
		APPLICATION_CANCEL(4, 0);

		private final int value;
		private final int messageResId;

		PaymentStatus(int value, int messageResId) {
			this.value = value;
			this.messageResId = messageResId;
		}

		/**
		 * A linear scan over the constants: for example 3 yields INOOR_CANCEL, while an unknown
		 * code such as 7 yields null.
		 */
		public static PaymentStatus fromValue(int value) {
			for (PaymentStatus status : PaymentStatus.values()) {
				if (value == status.value) {
					return status;
				}
			}
			return null;
		}

		/**
		 * APPLICATION_CANCEL has resource id 0, so it yields an empty string instead of a resource
		 * lookup.
		 */
		public String getMessage() {
			return messageResId > 0 ? ReaderApp.appContext.getString(messageResId) : "";
		}

		public int getValue() {
			return value;
		}
	}
}
