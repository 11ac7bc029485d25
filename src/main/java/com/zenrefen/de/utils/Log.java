/*
 * Static calls that pass info and error lines unchanged to android.util.Log under the caller's
 * tag.
 */
package com.zenrefen.de.utils;

/**
 * The app's logging front: every class logs through it, and it hands on to android.util.Log.
 */
public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
