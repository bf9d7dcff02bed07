/*
 * Handles the repeating alarms set by MainAlaramManager: an alarmType extra of 1 posts a summary
 * of today's media, and any other value or no extra runs the size-limit cleanup. The summary path
 * calls goAsync, loads media lists from WeShareAppFile on an AsyncTask background thread into
 * shared static lists, then on the main thread filters them to today's files, sums their sizes,
 * posts a notification and finishes the broadcast. The cleanup path reads size limits from
 * PreferenceData and either deletes the oldest files until under the limit or only warns,
 * depending on AdvancedAutoDelete.
 */
package com.vs2.wechateasyshare.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vs2.wechateasyshare.HostActivity;
import com.vs2.wechateasyshare.R;
import com.vs2.wechateasyshare.object.HeaderItems;
import com.vs2.wechateasyshare.object.PreferenceData;
import com.vs2.wechateasyshare.object.WeShareAppFile;
import com.vs2.wechateasyshare.utilities.Logcat;

import java.util.ArrayList;

public class AlaramReceiver extends BroadcastReceiver {

	/**
	 * Set on each onReceive and read by the cleanup code and by showNotification, which builds its
	 * HostActivity intent from this field rather than from its own context argument.
	 */
	Context mContext;
	public static final String mNotification = "notification";
	/**
	 * Fixed id, so each notification posted here replaces the previous one instead of stacking.
	 */
	private int mNotificationId = 666106;

	/**
	 * Starts at 0, so a broadcast without an alarmType extra runs the cleanup path.
	 */
	private int mAlarmType = 0;
	private final int displayMode = 1;
	/** Keeps the daily summary's broadcast alive until it is posted. */
	private PendingResult mPendingResult;

	/**
	 * Static, so every receiver instance shares these lists; the background task replaces the
	 * source lists and calculateInfo then replaces the today lists.
	 */
	public static ArrayList<WeShareAppFile> imageFiles, todayImageFiles, voiceFiles, todayVoiceFiles, videoFiles, todayVideoFiles, audioFiles, todayAudioFiles;

	public AlaramReceiver() {
	}

	// alarmType: 1 = for daily notification update, 0: for daily auto cleanup
	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		Log.e("AlaramReceiver", "onReceive");
		if (intent.hasExtra("alarmType")) {
			Log.e("Alaram type", "" + intent.getIntExtra("alarmType", 10));
			// The default of 10 only applies if the extra exists but is not an int; any value
			// other than 1 falls through to cleanup.
			mAlarmType = intent.getIntExtra("alarmType", 10);
		}

		Logcat.e("AdvanceDeleteReceiver", "Reciever called!");

		// Read before branching, although only the cleanup path uses it.
		boolean autoDelete = PreferenceData.getBoolPref("AdvancedAutoDelete", mContext);
		if (mAlarmType == 1) {
			getTodayInfo(context);
		} else {

			executeAdvancedCleanUp(autoDelete);
		}

	}

	private void getTodayInfo(Context context) {

		// goAsync must be called inside onReceive; the PendingResult keeps the broadcast active
		// after onReceive returns, until onPostExecute calls finish on it.
		mPendingResult = goAsync();
		new GettingTodayInfo().execute();
	}

	/**
	 * Runs on the main thread from onPostExecute. Filters each non-empty source list to today's
	 * files, adds up their getFileSize values into one float, and posts a notification only when
	 * that total is above zero. The message names only the image and video counts. Any exception
	 * is logged and swallowed.
	 */
	private void calculateInfo() {
		try {
			if (imageFiles != null && imageFiles.size() > 0) {
				todayImageFiles = HeaderItems.filterTodayfiles(imageFiles);
			}
			if (videoFiles != null && videoFiles.size() > 0) {
				todayVideoFiles = HeaderItems.filterTodayfiles(videoFiles);
			}
			if (audioFiles != null && audioFiles.size() > 0) {
				todayAudioFiles = HeaderItems.filterTodayfiles(audioFiles);
			}
			if (voiceFiles != null && voiceFiles.size() > 0) {
				todayVoiceFiles = HeaderItems.filterTodayfiles(voiceFiles);
			}
			// Example: two of today's images of 1.5 and 2.0 and one video of 4.0 give a size of
			// 7.5, which getArrayListFilesSize formats for the title.
			float size = 0;
			if (todayImageFiles != null && todayImageFiles.size() > 0) {
				for (int i = 0; i < todayImageFiles.size(); i++) {
					Logcat.e("", "size per Image: " + todayImageFiles.get(i).getSize());
					size = size + todayImageFiles.get(i).getFileSize();
				}
			}

			if (todayVideoFiles != null && todayVideoFiles.size() > 0) {
				for (int i = 0; i < todayVideoFiles.size(); i++) {
					Logcat.e("", "size per Image: " + todayVideoFiles.get(i).getSize());
					size = size + todayVideoFiles.get(i).getFileSize();
				}
			}

			if (todayAudioFiles != null && todayAudioFiles.size() > 0) {
				for (int i = 0; i < todayAudioFiles.size(); i++) {
					Logcat.e("", "size per Image: " + todayAudioFiles.get(i).getSize());
					size = size + todayAudioFiles.get(i).getFileSize();
				}
			}
			if (todayVoiceFiles != null && todayVoiceFiles.size() > 0) {
				for (int i = 0; i < todayVoiceFiles.size(); i++) {
					Logcat.e("", "size per Image: " + todayVoiceFiles.get(i).getSize());
					size = size + todayVoiceFiles.get(i).getFileSize();
				}
			}
			Logcat.e("", "Image size: " + WeShareAppFile.getArrayListFilesSize(size));
			Logcat.e("", "Image file: " + todayImageFiles.size());
			Logcat.e("", "Video file: " + todayVideoFiles.size());
			Logcat.e("", "Audio file: " + todayAudioFiles.size());
			Logcat.e("", "Voice file: " + todayVoiceFiles.size());

			if (size > 0) {
				String msgString = "Images(" + todayImageFiles.size() + "),\nVideos(" + todayVideoFiles.size() + ")";
				showNotification("Today update: " + WeShareAppFile.getArrayListFilesSize(size), msgString, mContext);
			}
		} catch (Exception e) {
			Logcat.e("calculateInfo", "Exception: " + e.toString());
		}
	}

	/**
	 * When AllCleanSize is above 0, one limit covers all media; otherwise separate image, audio
	 * and video limits apply, and each is ignored when it is 0 or less. autoDelete chooses between
	 * deleting the oldest files and posting a warning.
	 */
	private void executeAdvancedCleanUp(boolean autoDelete) {
		int allCleanSize = PreferenceData.getIntPref("AllCleanSize", mContext);
		if (allCleanSize > 0) {

			if (autoDelete) {
				boolean isDeleted = false;
				long totalDeletedFileSize = 0;
				// Deletes the oldest video, voice note and image in turn until under the limit
				byte what_to_erase = 0;
				// Re-measures all media on every pass. Example: with a limit of 500 and 530 in
				// media, pass one deletes the oldest .mp4; if the total is still above 500, pass
				// two deletes the oldest .amr, then .jpg, then .mp4 again, until the total is at
				// most 500.
				while (WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getAllWeChatMedias()) > allCleanSize) {
					if (what_to_erase == 0) {
						totalDeletedFileSize += WeShareAppFile.deleteOldestFile(".mp4");
						what_to_erase = 1;
					} else if (what_to_erase == 1) {
						totalDeletedFileSize += WeShareAppFile.deleteOldestFile(".amr");
						what_to_erase = 2;
					} else if (what_to_erase == 2) {
						totalDeletedFileSize += WeShareAppFile.deleteOldestFile(".jpg");
						what_to_erase = 0;
					}

					isDeleted = true;
				}
				if (isDeleted) {
					// Posted only if at least one pass ran; totalDeletedFileSize is the sum of
					// deleteOldestFile's return values.
					showNotification(mContext.getResources().getString(R.string.advanced_cleanup_executed), WeShareAppFile.setSizeToMb(totalDeletedFileSize) + " Mb cleaned by auto delete schedule", mContext);
				}
			} else {
				long filesSizeInMB = WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getAllWeChatMedias());
				if (filesSizeInMB > allCleanSize) {
					// Showing notification
					showNotification(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.notification_sizelimit_warning), mContext);
				}
			}

		} // Showing warnings if corresponding section exceeds given size.
		else {
			int imageCleanSize = PreferenceData.getIntPref("ImageCleanSize", mContext);
			int audioCleanSize = PreferenceData.getIntPref("AudioCleanSize", mContext);
			int videoCleanSize = PreferenceData.getIntPref("VideoCleanSize", mContext);
			PreferenceData.getIntPref("VoiceNotesCleanSize", mContext);

			if (autoDelete) {
				boolean isdeleted = false;
				long totalDeletedFileSize = 0;

				if (imageCleanSize > 0) {
					// Each category loops on its own until it is under its limit, in the order
					// images, audio, video; deletions from all three add into one total and
					// produce one notification.
					while (WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getWeChatAppImages()) > imageCleanSize) {
						totalDeletedFileSize += WeShareAppFile.deleteOldestFile(".jpg");
						isdeleted = true;
					}
				}
				if (audioCleanSize > 0) {
					while (WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getVoiceNotes()) > audioCleanSize) {
						totalDeletedFileSize += WeShareAppFile.deleteOldestFile(".amr");
						isdeleted = true;
					}
				}
				if (videoCleanSize > 0) {
					while (WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getWeChatVideos()) > videoCleanSize) {
						totalDeletedFileSize += WeShareAppFile.deleteOldestFile(".mp4");
						isdeleted = true;
					}
				}
				if (isdeleted) {
					showNotification(mContext.getResources().getString(R.string.advanced_cleanup_executed), WeShareAppFile.setSizeToMb(totalDeletedFileSize) + " Mb cleaned by auto delete schedule", mContext);
				}
			} else {

				// Each category over its limit adds its name string followed by a comma. For
				// example, with images and videos over, both names are added, and the last comma
				// is cut off before the warning text is appended.
				String headerString = "";
				long filesSize = 0;
				if (imageCleanSize > 0) {
					filesSize = WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getWeChatAppImages());
					if (filesSize > imageCleanSize) {
						headerString = headerString + mContext.getResources().getString(R.string.images) + ",";
					}
				}

				if (audioCleanSize > 0) {
					filesSize = WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getVoiceNotes());
					if (filesSize > audioCleanSize) {
						headerString = headerString + mContext.getResources().getString(R.string.audios) + ",";
					}
				}
				if (videoCleanSize > 0) {
					filesSize = WeShareAppFile.getFilesSizeInMB(WeShareAppFile.getWeChatVideos());
					if (filesSize > videoCleanSize) {
						headerString = headerString + mContext.getResources().getString(R.string.videos) + ",";
					}
				}
				if (headerString.length() > 0) {
					headerString = headerString.substring(0, headerString.length() - 1);
					showNotification(mContext.getResources().getString(R.string.app_name), headerString + " " + mContext.getResources().getString(R.string.notification_sizelimit_warning), mContext);
				}
			}
		}
	}

	/**
	 * Tapping the notification opens HostActivity through a PendingIntent with request code 0 and
	 * no flags; auto-cancel removes the notification once it is tapped, and the default sound
	 * plays.
	 */
	public void showNotification(String header, String message, Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(header).setContentText("" + message).setSmallIcon(R.drawable.ic_notification_hi);

		Intent hostIntent = new Intent(mContext, HostActivity.class);
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, hostIntent, 0);

		mBuilder.setContentIntent(pendIntent);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		notificationManager.notify(mNotificationId, mBuilder.build());

	}

	/**
	 * doInBackground only fills the static source lists; filtering and notifying wait for
	 * onPostExecute, so they run after loading has finished.
	 */
	private class GettingTodayInfo extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reset first, so a failed load below leaves empty lists rather than the lists
				// from an earlier run.
				imageFiles = new ArrayList<WeShareAppFile>();
				videoFiles = new ArrayList<WeShareAppFile>();
				audioFiles = new ArrayList<WeShareAppFile>();
				voiceFiles = new ArrayList<WeShareAppFile>();
				todayImageFiles = new ArrayList<WeShareAppFile>();
				todayVideoFiles = new ArrayList<WeShareAppFile>();
				todayAudioFiles = new ArrayList<WeShareAppFile>();
				todayVoiceFiles = new ArrayList<WeShareAppFile>();

				imageFiles = WeShareAppFile.getWeChatAppImages();
				videoFiles = WeShareAppFile.getWeChatVideos();
				audioFiles = WeShareAppFile.getVoiceNotes();

			} catch (Exception e) {
				Logcat.e("doInBackground", "Exception: " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				calculateInfo();
			} catch (Exception e) {
				Logcat.e("onPostExecute", "Exception: " + e.toString());
			}
			// Reached whether calculateInfo succeeded or threw, since both are caught; without it
			// the goAsync broadcast would stay unfinished.
			mPendingResult.finish();

			super.onPostExecute(result);
		}
	}
}
