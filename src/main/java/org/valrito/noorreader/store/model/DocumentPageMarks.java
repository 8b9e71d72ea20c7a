/*
 * Holds the page marks of one volume as Gson maps them from JSON, together with a status that
 * tells whether the volume's marks changed, stayed the same or were cleared.
 */
package org.valrito.noorreader.store.model;

import com.google.gson.annotations.SerializedName;

import unnamed.PageMark;

public final class DocumentPageMarks
{

    @SerializedName("VolumeID")
    private String volumeId;

    @SerializedName("PageMarkInfoViewModelList")
    private PageMark[] pageMarkInfos;

    @SerializedName("VolumeStatus")
    private Status volumeStatus;

    {
        //default value is set
        this.volumeStatus = Status.CHANGED;
    }

    public final String getVolumeId() {
        return volumeId;
    }

    public final PageMark[] getPageMarkInfos() {
        return pageMarkInfos;
    }

    public final Status getVolumeStatus() {
        return volumeStatus;
    }

    public static enum Status
    {
        @SerializedName("Changed")
        CHANGED,
        @SerializedName("Unchanged")
        UNCHANGED,
        @SerializedName("Cleared")
        CLEARED,
    }

}
