/*
 * Enumerates change kinds, each written by Gson as a numeric string code.
 */
package org.valrito.noorreader.content;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public enum EventChange {

    @SerializedName("0")
    NONE,

    @SerializedName("1")
    ADD,

    @SerializedName("2")
    REMOVE
}
