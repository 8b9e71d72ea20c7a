/*
 * Holds one support ticket as Gson reads it from the service, and carries it between Android
 * components as a Parcelable; TicketTthreadActivity receives it under the "ticket" extra. The
 * reads in the Parcel constructor must follow exactly the order of the writes in writeToParcel. A
 * new field has to be added at the same position in both places, or every later field is read from
 * the wrong slot.
 */
package org.valrito.noorreader.support.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import unnamed.TicketActivity;

public final class TicketThread implements Parcelable {
    @SerializedName("IncidentId") private String incidentId;
    @SerializedName("InoorId") private String inoorId;
    @SerializedName("CreatedOn") private String createdOn;
    /**
     * The serialized key must match the service's key exactly as written here, or product stays
     * null.
     */
    @SerializedName("Procuct") private String product;
    @SerializedName("ProductId") private String productId;
    @SerializedName("CustomerId") private String customerId;
    @SerializedName("CustomerName") private String customerName;
    @SerializedName("State") private String state;
    @SerializedName("Rate") private float rate;
    @SerializedName("HasNewActivity") private boolean hasNewActivity;
    @SerializedName("LastReadTime") private String lastReadTime;
    @SerializedName("LastActivity") private TicketActivity lastActivity;

    public enum TicketStatus { Open, Close, Cancel };

    /**
     * No-argument constructor for Gson to build instances before it fills the fields.
     */
    public TicketThread ( ) {
    }

    public TicketThread (Parcel in ) {
        incidentId = in.readString();
        inoorId = in.readString();
        createdOn = in.readString();
        product = in.readString();
        productId = in.readString();
        customerId = in.readString();
        customerName = in.readString();
        state = in.readString();
        rate = in.readFloat();
        // The boolean is carried as one byte: 1 for true, 0 for false.
        hasNewActivity = in.readByte() != 0;
        lastReadTime = in.readString();
        // Uses TicketActivity's class loader so the nested parcelable can be rebuilt; a null
        // lastActivity round-trips as null.
        lastActivity = in.readParcelable(TicketActivity.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild TicketThread objects from a parcel.
     */
    public final static Creator <TicketThread> CREATOR = new Creator<TicketThread>() {
        public TicketThread createFromParcel(Parcel in ) {
            return new TicketThread(in );
        }

        public TicketThread[] newArray(int size ) {
            return (new TicketThread[size ]);
        }

    };

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags ) {
        dest.writeString(incidentId);
        dest.writeString(inoorId);
        dest.writeString(createdOn);
        dest.writeString(product);
        dest.writeString(productId);
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(state);
        dest.writeFloat(rate);
        dest.writeByte((byte) (hasNewActivity ? 1 : 0));
        dest.writeString(lastReadTime);
        dest.writeParcelable(lastActivity, flags);
    }

}
