package com.vs2.wechateasyshare.utilities;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {

	private static final String tag = "Utility";

	/**
	 * Copies the bytes of the file at from into a file at to, replacing it. Failures are only
	 * logged.
	 */
	public static void copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Logcat.e(tag, "copyFile " + from + " : " + e.toString());
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			Logcat.e(tag, "close : " + e.toString());
		}
	}
}
