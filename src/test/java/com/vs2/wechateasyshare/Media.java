package com.vs2.wechateasyshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.vs2.wechateasyshare.object.Global;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the tests share: media files under the WeChat folder, and the app started as a user
 * starts it.
 */
public class Media {

	public static final long DAY = 24L * 60 * 60 * 1000;

	/** A file of size bytes at path under tencent/MicroMsg, last modified at modified. */
	public static File file(String path, long size, long modified) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/" + path);
		file.getParentFile().mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(size);
		}
		file.setLastModified(modified);
		return file;
	}

	/** Starts HostActivity, shows drawer row's screen and lets its loading finish. */
	public static HostActivity start(int row) {
		// Background tasks run in place; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Global.editMode = false;
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		if (row != 0) {
			ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
			drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		}
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
