/*
 * Classifies failures of book tasks by the class of the exception that caused them and supplies a
 * user message for some of them. fromException picks the constant whose class list holds the exact
 * thrown class, and getMessage turns five of the constants into string resources, leaving the rest
 * empty.
 */
package org.valrito.noorreader.bookserivce;

import android.database.sqlite.SQLiteCantOpenDatabaseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;

import org.apache.lucene.index.CorruptIndexException;
import org.valrito.nbk.utils.NBKVerificationFailException;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.json.JSONException;

import unnamed.DataParseException;
import unnamed.InsufficientSpaceException;
import unnamed.InvalidDataException;

public enum ErrorType {

	NO_ERROR,
	UNKNOWN_ERROR(Exception.class),
	FILE_NOT_FOUND(FileNotFoundException.class),
	ILLEGAL_URI(MalformedURLException.class),
	INTERRUPTED(ClosedByInterruptException.class),
	ILLEGAL_ACCESS(IllegalAccessException.class, SecurityException.class),
	TIME_OUT(SocketException.class, SocketTimeoutException.class),
	UNKNOWN_HOST(UnknownHostException.class),
	FULL_STORAGE(InsufficientSpaceException.class),
	IO_READ_WRITE_ERROR(IOException.class),
	DATABASE_CAN_NOT_BE_OPEN(SQLiteCantOpenDatabaseException.class),  /* for db related acts */
	INVALID_DATA(NBKVerificationFailException.class, JSONException.class, InvalidDataException.class, DataParseException.class),
	INDEX_FILE_CORRUPTED(CorruptIndexException.class);

	/**
	 * Exception classes that map to this constant; NO_ERROR lists none, so it is never returned by
	 * fromException.
	 */
	private Class<? extends Throwable>[] exceptions;

	ErrorType(Class<? extends Throwable>... exceptions) {
		this.exceptions = exceptions;
	}

	public String getMessage() {
		// Constants without a case below keep 0 and get an empty message.
		int id = 0;
		switch (this) {
			case FILE_NOT_FOUND:
				id = R.string.message_file_not_found;
				break;
			case INVALID_DATA:
				id = R.string.message_invalid_data;
				break;
			case TIME_OUT:
				id = R.string.message_connection_time_out;
				break;
			case UNKNOWN_HOST:
				id = R.string.message_network_unavailable;
				break;
			case ILLEGAL_URI:
				id = R.string.message_illegal_uri;
				break;
		}

		return id > 0 ? ReaderApp.appContext.getString(id) : "";
	}

	public static ErrorType fromException(Throwable t) {
		for (ErrorType type : values()) {
			if (type.exceptions == null) continue;
			for (Class<? extends Throwable> clazz : type.exceptions) {
				// Classes are compared exactly, not by subclassing: a SocketTimeoutException gives
				// TIME_OUT, but a java.net.ConnectException, a SocketException subclass listed
				// nowhere, falls through to UNKNOWN_ERROR. Constants are tried in declaration
				// order.
				if (clazz.equals(t.getClass())) {
					return type;
				}
			}
		}
		return ErrorType.UNKNOWN_ERROR;
	}

}
