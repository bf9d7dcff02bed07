// The start of the app on this machine, which has no device: Robolectric hosts it. Points the
// external storage at the folder given with -Dmedia (optional), starts HostActivity, lets the
// loading finish and prints what the screen shows. Surefire runs it only when named:
//   mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dmedia=FOLDER]
package com.vs2.wechateasyshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vs2.wechateasyshare.adapter.AudioAdapter;
import com.vs2.wechateasyshare.object.WeShareAppFile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		String media = System.getProperty("media", "");
		if (media.length() > 0)
			ShadowEnvironment.setExternalStorageDirectory(new File(media).getAbsoluteFile().toPath());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar bar = activity.getSupportActionBar();
		System.out.println("Title: " + bar.getTitle());
		System.out.println("Subtitle: " + bar.getSubtitle());
		ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			System.out.println("Drawer: " + drawer.getAdapter().getItem(i));

		TextView empty = (TextView) activity.findViewById(R.id.text_empty);
		if (empty.getVisibility() == View.VISIBLE)
			System.out.println(empty.getText());
		StickyListHeadersListView list = (StickyListHeadersListView) activity
				.findViewById(R.id.sticky_list_audio);
		AudioAdapter adapter = (AudioAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
				View header = adapter.getHeaderView(i, null, list);
				System.out.println(((TextView) header.findViewById(R.id.text_grid_header)).getText());
			}
			System.out.println("  " + ((WeShareAppFile) adapter.getItem(i)).getName());
		}
	}
}
