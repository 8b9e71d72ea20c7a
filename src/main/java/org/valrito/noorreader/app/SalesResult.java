/*
 * Pairs a payment outcome with an array of message resource ids. PaymentStatus maps each outcome
 * to a numeric code and a string resource, and fromValue turns a code back into its constant.
 */
package org.valrito.noorreader.app;

import org.valrito.noorreader.R;

public class SalesResult {

    public final PaymentStatus paymentStatus;

    public final int[] messageIds;

    public SalesResult(PaymentStatus paymentStatus, int[] messageIds) {
        this.paymentStatus = paymentStatus;
        this.messageIds = messageIds;
    }

    public static enum PaymentStatus {
        /**
         * Codes run from 1 to 4; APPLICATION_CANCEL carries message id 0 rather than a string
         * resource.
         */
        SUCCESSFULL(1, R.string.payment_successful),
        BANK_ERROR_CANCEL(2, R.string.payment_error_or_cancelled),
        INOOR_CANCEL(3, R.string.payment_cancelled),
        APPLICATION_CANCEL(4, 0);

        private final int value;

        private final int messageResId;

        private PaymentStatus(int value, int messageResId) {
            this.value = value;
            this.messageResId = messageResId;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            // Resolves the string through the application context at each call.
            return ReaderApp.getContext().getString(messageResId);
        }

        /**
         * Linear scan over the constants: fromValue(3) returns INOOR_CANCEL, and a code outside
         * 1–4, such as 0 or 5, returns null.
         */
        public static PaymentStatus fromValue(int value) {
            for (PaymentStatus item : PaymentStatus.values()) {
                if (value == item.value)
                    return item;
            }

            return null;
        }
    }
}
