/*
 * Forwards an error message with its tag to Android's error log.
 */
package com.vs2.wechateasyshare.utilities;

import android.util.Log;

public class Logcat {

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
