/*
 * Starts the app on each drawer row and checks which fragment fills the content frame, the action
 * bar title and the shared menuPosition.
 */
package com.vs2.wechateasyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.vs2.wechateasyshare.fragment.AudioFragment;
import com.vs2.wechateasyshare.fragment.CleanerFragment;
import com.vs2.wechateasyshare.fragment.VoiceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

	@Test
	public void drawerRowsShowTheirScreens() throws Exception {
		// One 2000-byte voice note gives the first screen something to load before its title is
		// checked.
		Media.file("a/voice2/one.amr", 2000, System.currentTimeMillis());
		HostActivity activity = Media.start(0);
		assertTrue(shown(activity) instanceof VoiceFragment);
		assertEquals("Audios", activity.getSupportActionBar().getTitle());

		activity = Media.start(1);
		// menuPosition is static, so this shows that the row click updated it after the earlier
		// start left it at 0.
		assertEquals(1, HostActivity.menuPosition);
		assertTrue(shown(activity) instanceof AudioFragment);

		activity = Media.start(2);
		assertEquals(2, HostActivity.menuPosition);
		assertTrue(shown(activity) instanceof CleanerFragment);
		assertEquals("Smart Cleaner", activity.getSupportActionBar().getTitle());
		// The cleaner screen has filled in its audio size row by the time Media.start returns.
		TextView audios = (TextView) activity.findViewById(R.id.text_size_audios);
		assertTrue(audios.getText().toString().startsWith("Audios "));
	}

	private static Fragment shown(HostActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
