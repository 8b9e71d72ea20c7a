/*
 * Holds a notification's message text and one of four kinds: queued download, finished import,
 * download error or import error. It also has a Bundle that starts empty. toString returns the
 * message, so the object can be shown directly as text.
 */
package org.valrito.noorreader;

import android.os.Bundle;

public class AppNotification {

	public static enum AppNotificationType {
		ADD_TO_DOWNLOAD_QUEUE, IMPORT_COMPLETE, DOWNLOAD_ERROR, IMPORT_ERROR
	};
	private AppNotificationType type;
	private String message;
	private Bundle extras;
	
	public AppNotification(String message,AppNotificationType type){
		setMessage(message);
		setType(type);
		extras = new Bundle();
	}
	public AppNotificationType getType() {
		return type;
	}

	public void setType(AppNotificationType type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return getMessage();
	}
	
}
