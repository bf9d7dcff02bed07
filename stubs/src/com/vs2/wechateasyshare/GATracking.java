// Stand-in for the Google Analytics tracking service, which this build cannot have: each event is only logged.
package com.vs2.wechateasyshare;

import com.vs2.wechateasyshare.utilities.Logcat;

public class GATracking {

	private static final String tag = "GATracking";

	public static void shareAudio() {
		Logcat.e(tag, "shareAudio");
	}

	public static void shareVideo() {
		Logcat.e(tag, "shareVideo");
	}

	public static void deleteFile() {
		Logcat.e(tag, "deleteFile");
	}

	public static void saveFile() {
		Logcat.e(tag, "saveFile");
	}

	public static void usedAutoSchedular() {
		Logcat.e(tag, "usedAutoSchedular");
	}

	public static void usedCleanAllFunction() {
		Logcat.e(tag, "usedCleanAllFunction");
	}
}
