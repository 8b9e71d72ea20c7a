package org.valrito.noorreader.store;

import unnamed.PageMarkInfo;
import unnamed.aa;

/**
 * Page marks of one volume together with their sync status.
 */
public class DocumentPageMark {
	public static enum Status {
		@aa(a = "Changed")
		CHANGED,
		@aa(a = "Unchanged")
		UNCHANGED,
		@aa(a = "Cleared")
		CLEARED
	}
	
	@aa(a = "VolumeID")
	private String volumeId;

	@aa(a = "PageMarkInfoViewModelList")
	private PageMarkInfo[] pageMarks;

	@aa(a = "VolumeStatus")
	private Status status = Status.CHANGED;

	DocumentPageMark() {
	}

	public String getVolumeId() {
		return volumeId;
	}

	public PageMarkInfo[] getPageMarks() {
		// Returns the internal array itself. It is null if never set.
		return pageMarks;
	}

	public Status getStatus() {
		return status;
	}
}
