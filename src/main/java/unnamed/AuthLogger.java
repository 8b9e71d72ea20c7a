/*
 * Logs to the "AppAuth" tag, and drops any message below the lowest priority that the platform
 * reports as loggable.
 */
package unnamed;

import android.util.Log;

public final class AuthLogger {

	public static AuthLogger sInstance;

	public static synchronized AuthLogger getInstance() {
		if (sInstance == null) {
			sInstance = new AuthLogger();
		}

		return sInstance;
	}

	public final int level;

	public AuthLogger() {
		int level;
		int minLevel = Log.VERBOSE;
		for (level = Log.ASSERT; level >= minLevel; level--) {
			if (!Log.isLoggable("AppAuth", level)) {
				break;
			}
		}
		// Undoes the last decrement. For example, if logging is allowed down to INFO, the loop
		// stops at DEBUG (3) and the threshold becomes INFO (4); if every level is allowed, the
		// loop leaves 1 and this gives VERBOSE (2).
		level++;
		this.level = level;
	}

	public void log(int priority, Exception e, String message, Object... args) {

		if (this.level > priority) {
			return;
		}

		if (args.length >= 1) {
			message = String.format(message, args);
		}

		if (e != null) {
			message += "\n"+Log.getStackTraceString(e);
		}
		Log.println(priority, "AppAuth", message);
	}
}
