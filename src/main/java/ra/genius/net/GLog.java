/*
 * Writes the network library's messages to the Android log under one tag, which the tests read
 * back. trace logs at debug level, just like d.
 */
package ra.genius.net;

import android.util.Log;

/**
 * Log output of the network library.
 */
public class GLog {

	private static final String TAG = "GeniusNet";

	public static void d(String msg) {
		// Prefixing an empty string turns a null message into the text "null".
		Log.d(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, "" + msg, tr);
	}

	public static void trace(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static void trace(String msg, Throwable tr) {
		Log.d(TAG, "" + msg, tr);
	}
}
