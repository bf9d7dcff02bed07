/*
 * Starts the app on its cleaner screen with Media.start(2) and works its views as a user would,
 * then checks the size texts, the files on disk, the stored preferences and the scheduled alarms.
 * Restarting the activity partway through a test checks that settings come back from preferences
 * rather than from the old views. The click and drag helpers let the screen's posted work finish
 * before each assertion.
 */
package com.vs2.wechateasyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vs2.wechateasyshare.object.PreferenceData;
import com.vs2.wechateasyshare.receivers.AlaramReceiver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CleanerFragmentTest {

	private static final long MB = 1024 * 1024;
	private final Context app = RuntimeEnvironment.getApplication();
	private HostActivity activity;

	@Test
	public void opensWithTheSizeOfEachKind() throws Exception {
		long now = System.currentTimeMillis();
		// Files sit in nested subfolders, so the scan must go down through them. The 8 MB text
		// file has no media extension and stays out of All, which is 1.5 + 0.5 + 2 = 4 MB.
		Media.file("image2/a/one.jpg", MB + MB / 2, now);
		Media.file("voice2/b/two.amr", MB / 2, now);
		Media.file("video/three.mp4", 2 * MB, now);
		Media.file("other/four.txt", 8 * MB, now);
		activity = Media.start(2);
		assertEquals("Images 1.5Mb", text(R.id.text_size_images));
		assertEquals("Audios 0.5Mb", text(R.id.text_size_audios));
		assertEquals("Videos 2Mb", text(R.id.text_size_videos));
		assertEquals("All 4Mb", text(R.id.text_size_all));
	}

	@Test
	public void eachRowAsksThenDeletesItsKind() throws Exception {
		long now = System.currentTimeMillis();
		File jpg = Media.file("a.jpg", MB, now), amr = Media.file("b.amr", MB, now),
				mp4 = Media.file("c.mp4", MB, now);
		activity = Media.start(2);
		// The negative button must leave the file. The positive one deletes only its own kind and
		// refreshes the sizes, so All drops from 3 to 2 MB.
		delete(R.id.layout_delete_images, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(jpg.exists());
		delete(R.id.layout_delete_images, AlertDialog.BUTTON_POSITIVE);
		assertFalse(jpg.exists());
		assertTrue(amr.exists());
		assertEquals("Images 0Mb", text(R.id.text_size_images));
		assertEquals("All 2Mb", text(R.id.text_size_all));
		delete(R.id.layout_delete_audios, AlertDialog.BUTTON_POSITIVE);
		assertFalse(amr.exists());
		assertTrue(mp4.exists());
		delete(R.id.layout_delete_videos, AlertDialog.BUTTON_POSITIVE);
		assertFalse(mp4.exists());

		// Fresh files of all three kinds for the row that deletes every kind at once.
		File[] all = { Media.file("d.jpg", MB, now), Media.file("e.amr", MB, now),
				Media.file("f.mp4", MB, now) };
		delete(R.id.layout_delete_all, AlertDialog.BUTTON_POSITIVE);
		for (File file : all)
			assertFalse(file.getName(), file.exists());
		assertEquals("All 0Mb", text(R.id.text_size_all));
	}

	@Test
	public void limitsAreStoredAndComeBack() {
		activity = Media.start(2);
		assertTrue(shown(R.id.seek_all));
		assertFalse(shown(R.id.seek_image));
		click(R.id.check_individual);
		assertTrue(shown(R.id.seek_image));
		assertFalse(shown(R.id.seek_all));
		drag(R.id.seek_image, 300);
		click(R.id.radio_auto);

		activity = Media.start(2);
		assertTrue(checked(R.id.check_individual));
		assertTrue(shown(R.id.seek_video));
		assertEquals(300, seek(R.id.seek_image).getProgress());
		assertTrue(checked(R.id.radio_auto));
		click(R.id.check_individual);
		drag(R.id.seek_all, 50);
		click(R.id.radio_notification);
		assertFalse(PreferenceData.getBoolPref("AdvancedAutoDelete", app));

		activity = Media.start(2);
		assertFalse(checked(R.id.check_individual));
		assertTrue(shown(R.id.seek_all));
		assertEquals(50, seek(R.id.seek_all).getProgress());
		// The image limit of 300 stays stored after switching back to the combined limit;
		// AlarmsTest reads these same keys as megabytes.
		assertEquals(300, PreferenceData.getIntPref("ImageCleanSize", app));
	}

	@Test
	public void scheduleSetsTheAlarmAndClearResetsAll() {
		activity = Media.start(2);
		click(R.id.check_individual);
		drag(R.id.seek_audio, 20);
		click(R.id.radio_auto);
		click(R.id.button_schedule_advanced);
		// Besides the cleanup alarm of type 0, this counts the daily summary alarm of type 1 that
		// the activity set when it started.
		assertEquals(1, alarms(0));
		assertEquals(1, alarms(1));
		assertTrue(PreferenceData.getBoolPref("AdvancedCleanUp", app));

		activity = Media.start(2);
		assertEquals("Clear Schedule", text(R.id.button_schedule_advanced));
		// Clearing must cancel only the cleanup alarm and reset every control and stored limit to
		// its default. An unset int reads 0, so an AudioCleanSize of 0 does not tell a removed key
		// from a zeroed one.
		click(R.id.button_schedule_advanced);
		assertEquals(0, alarms(0));
		// The activity was started twice, yet only one summary alarm remains.
		assertEquals(1, alarms(1));
		assertEquals("Schedule", text(R.id.button_schedule_advanced));
		assertFalse(PreferenceData.getBoolPref("AdvancedCleanUp", app));
		assertEquals(0, PreferenceData.getIntPref("AudioCleanSize", app));
		assertFalse(checked(R.id.check_individual));
		assertTrue(shown(R.id.seek_all));
		assertEquals(0, seek(R.id.seek_audio).getProgress());
		assertTrue(checked(R.id.radio_notification));
	}

	/** Repeating daily alarms for AlaramReceiver with this alarmType. */
	private int alarms(int type) {
		// Counts alarms aimed at AlaramReceiver with the given alarmType and a one-day interval.
		// The default of -1 keeps an alarm without the extra out of both counts.
		int count = 0;
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(AlaramReceiver.class.getName())
					&& intent.getIntExtra("alarmType", -1) == type
					&& alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY)
				count++;
		}
		return count;
	}

	/**
	 * Clicks a delete row, presses one button of the dialog it opened, and expects that dialog to
	 * be closed once the looper drains.
	 */
	private void delete(int row, int button) {
		click(row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Media.idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private void drag(int id, int progress) {
		SeekBar bar = seek(id);
		// setProgress reports only a change not made by the user, so the listener's stop hook is
		// called by hand, as lifting a finger would.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Media.idle();
	}

	private SeekBar seek(int id) {
		return (SeekBar) activity.findViewById(id);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	private boolean checked(int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
