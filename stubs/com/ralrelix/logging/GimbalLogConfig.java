// Proximity SDK stand-in: the SDK's log level and its optional log file in the app's files folder.
package com.ralrelix.logging;

import android.content.Context;

import java.io.File;

public final class GimbalLogConfig {
	static volatile GimbalLogLevel level = GimbalLogLevel.INFO;
	static volatile File file;

	public static void setLogLevel(GimbalLogLevel logLevel) {
		level = logLevel;
	}

	public static void enableFileLogging(Context context) {
		file = new File(context.getFilesDir(), "proximity.log");
	}

	/** Writes an error line to logcat and, when file logging is on, to the log file. */
	public static void write(String tag, String line) {
		android.util.Log.e(tag, line);
		File f = file;
		if (f != null) {
			try (java.io.FileWriter w = new java.io.FileWriter(f, true)) {
				w.write(tag + ": " + line + "\n");
			} catch (java.io.IOException ignored) {
			}
		}
	}

	public static boolean isDebug() {
		return level == GimbalLogLevel.DEBUG;
	}
}
