package org.valrito.noorreader.store.model;

import unnamed.PageMark;
import unnamed.hl1;

/**
 * Page marks of one volume, with a status saying whether they changed.
 */
public final class DocumentPageMarks
{

    @hl1("VolumeID")
    private String volumeId;

    @hl1("PageMarkInfoViewModelList")
    private PageMark[] pageMarkInfos;

    /**
     * Set to CHANGED by the instance initializer, so the getter returns CHANGED unless something
     * later assigns the field.
     */
    @hl1("VolumeStatus")
    private Status volumeStatus;

    {
        //default value is set
        this.volumeStatus = Status.CHANGED;
    }

    public final String getVolumeId() {
        return volumeId;
    }

    /**
     * Returns the array itself, so changes a caller makes to its elements show up in this object.
     */
    public final PageMark[] getPageMarkInfos() {
        return pageMarkInfos;
    }

    public final Status getVolumeStatus() {
        return volumeStatus;
    }

    public static enum Status
    {
        @hl1("Changed")
        CHANGED,
        @hl1("Unchanged")
        UNCHANGED,
        @hl1("Cleared")
        CLEARED,
    }

}
