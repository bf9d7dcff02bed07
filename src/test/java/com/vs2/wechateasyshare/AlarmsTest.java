/*
 * Drives the alarm receiver with broadcasts under Robolectric and checks its notifications and
 * which WeChat media files survive. Files come from Media.file with set sizes and ages, and limits
 * go straight into the preferences the app reads. The two limit tests first expect a warning only,
 * then turn on AdvancedAutoDelete and expect deletion, then check that files at their limits cause
 * neither.
 */
package com.vs2.wechateasyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vs2.wechateasyshare.object.PreferenceData;
import com.vs2.wechateasyshare.receivers.AlaramReceiver;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/**
	 * 1,048,576 bytes; sizes built from it make the expected Mb texts come out whole.
	 */
	private static final long MB = 1024 * 1024;
	private static final String WARNING = "WeChat media is over the size limit you set";
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context
			.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void combinedLimitTrimsOldestInTurnOrWarns() throws Exception {
		// Nine megabytes against a combined limit of 4. With auto delete on, losing the older
		// video, the voice note and the older image frees 3 + 1 + 1 = 5 MB and leaves 4 MB, which
		// must count as within the limit. The image limit of 1 is set too, yet the warning names
		// no kind.
		long now = System.currentTimeMillis();
		File oldVideo = Media.file("v/old.mp4", 3 * MB, now - 3 * Media.DAY);
		File video = Media.file("v/new.mp4", 3 * MB, now);
		File note = Media.file("n/one.amr", MB, now);
		File oldImage = Media.file("i/old.jpg", MB, now - Media.DAY);
		File image = Media.file("i/new.jpg", MB, now);
		PreferenceData.setIntPref("AllCleanSize", context, 4);
		PreferenceData.setIntPref("ImageCleanSize", context, 1);

		cleanup();
		assertNotified("WeShare", WARNING);
		assertTrue(oldVideo.exists() && note.exists() && oldImage.exists());

		PreferenceData.setBoolPref("AdvancedAutoDelete", context, true);
		cleanup();
		assertNotified("Scheduled cleanup done", "5 Mb cleaned by auto delete schedule");
		assertFalse(oldVideo.exists() || note.exists() || oldImage.exists());
		assertTrue(video.exists() && image.exists());

		withinLimitsNothingHappens(video, image);
	}

	@Test
	public void perKindLimitsTrimOrNameEachKindOver() throws Exception {
		// Images hold 2 MB against a limit of 1, voice 2 against 2 and videos 4 against 2, so only
		// images and videos are named. Deleting the older image and the older video frees 1 + 2 =
		// 3 MB. The voice note is the oldest file, but its kind sits exactly at its limit, so it
		// stays.
		long now = System.currentTimeMillis();
		File oldImage = Media.file("i/old.jpg", MB, now - Media.DAY);
		File image = Media.file("i/new.jpg", MB, now);
		File note = Media.file("n/one.amr", 2 * MB, now - 2 * Media.DAY);
		File oldVideo = Media.file("v/old.mp4", 2 * MB, now - Media.DAY);
		File video = Media.file("v/new.mp4", 2 * MB, now);
		PreferenceData.setIntPref("ImageCleanSize", context, 1);
		PreferenceData.setIntPref("AudioCleanSize", context, 2);
		PreferenceData.setIntPref("VideoCleanSize", context, 2);

		cleanup();
		assertNotified("WeShare", "Images,Videos " + WARNING);
		assertTrue(oldImage.exists() && oldVideo.exists());

		PreferenceData.setBoolPref("AdvancedAutoDelete", context, true);
		cleanup();
		assertNotified("Scheduled cleanup done", "3 Mb cleaned by auto delete schedule");
		assertFalse(oldImage.exists() || oldVideo.exists());

		withinLimitsNothingHappens(image, note, video);
	}

	@Test
	public void dailySummaryCountsTodaysMedia() throws Exception {
		long now = System.currentTimeMillis();
		// Today's files make 1 + 2 + 0.5 = 3.5 MB; the 5 MB video from a day ago is left out.
		File[] today = { Media.file("i/a.jpg", MB, now), Media.file("v/b.mp4", 2 * MB, now),
				Media.file("n/c.amr", MB / 2, now) };
		Media.file("v/old.mp4", 5 * MB, now - Media.DAY);
		Media.start(0);
		// Starting the activity scheduled the summary alarm, which carries alarmType 1.
		ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
		assertEquals(1, shadowOf(daily.operation).getSavedIntent().getIntExtra("alarmType", 0));

		alarms.fireAlarm(daily);
		Media.idle();
		assertNotified("Today update: 3.5Mb", "Images(1),\nVideos(1)");

		// With nothing from today left, the next summary alarm must post nothing.
		for (File file : today)
			assertTrue(file.delete());
		notifications.cancelAll();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Media.idle();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void bootSetsCleanupAlarmAgainOnlyWhenScheduled() {
		// A boot sets no alarm until AdvancedCleanUp is true, and then sets one daily cleanup
		// alarm. Its alarmType extra must be present as 0, since the default read here is 1.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		context.sendBroadcast(boot);
		Media.idle();
		assertEquals(0, alarms.getScheduledAlarms().size());

		PreferenceData.setBoolPref("AdvancedCleanUp", context, true);
		context.sendBroadcast(boot);
		Media.idle();
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(AlarmManager.INTERVAL_DAY, set.get(0).interval);
		Intent intent = shadowOf(set.get(0).operation).getSavedIntent();
		assertEquals(AlaramReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("alarmType", 1));
	}

	/** The cleanup alarm's broadcast, as the alarm without an alarmType would send it. */
	private void cleanup() {
		context.sendBroadcast(new Intent(context, AlaramReceiver.class));
		Media.idle();
	}

	/**
	 * Runs cleanup once with auto delete still on and once with it off; at the limits neither run
	 * may notify or delete.
	 */
	private void withinLimitsNothingHappens(File... kept) {
		notifications.cancelAll();
		cleanup();
		PreferenceData.setBoolPref("AdvancedAutoDelete", context, false);
		cleanup();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		for (File file : kept)
			assertTrue(file.exists());
	}

	private void assertNotified(String title, String text) {
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		assertEquals(1, all.size());
		// The concatenation turns a null field into the text null, so a missing field fails the
		// comparison instead of throwing.
		assertEquals(title, "" + all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(text, "" + all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
