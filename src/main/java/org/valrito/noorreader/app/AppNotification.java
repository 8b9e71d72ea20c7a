/*
 * Defines the kinds of notification: queued download, finished import, and download or import
 * error.
 */
package org.valrito.noorreader.app;

public final class AppNotification {

	public static enum AppNotificationType {
		ADD_TO_DOWNLOAD_QUEUE, IMPORT_COMPLETE, DOWNLOAD_ERROR, IMPORT_ERROR
	}

	@Override
	public final String toString() {
		return null;
	}

}
