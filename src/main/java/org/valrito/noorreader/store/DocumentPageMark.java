/*
 * Gson-mapped record of one volume's page marks and sync status, read from the JSON keys given by
 * SerializedName. The status values map from the strings Changed, Unchanged and Cleared.
 */
package org.valrito.noorreader.store;

import com.google.gson.annotations.SerializedName;

import unnamed.PageMark;

public class DocumentPageMark {
	public static enum Status {
		@SerializedName("Changed")
		CHANGED,
		@SerializedName("Unchanged")
		UNCHANGED,
		@SerializedName("Cleared")
		CLEARED
	}
	
	@SerializedName("VolumeID")
	private String volumeId;

	@SerializedName("PageMarkInfoViewModelList")
	private PageMark[] pageMarks;

	@SerializedName("VolumeStatus")
	private Status status = Status.CHANGED;

	/**
	 * A no-arg constructor lets Gson run the field initializers, which keeps the status default.
	 */
	DocumentPageMark() {
	}

	public String getVolumeId() {
		return volumeId;
	}

	public PageMark[] getPageMarks() {
		return pageMarks;
	}

	public Status getStatus() {
		return status;
	}
}
