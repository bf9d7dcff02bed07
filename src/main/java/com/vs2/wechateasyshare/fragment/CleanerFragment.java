/*
 * Shows the on-disk size of each media category, lets the user delete one category after a
 * confirmation, and edits the thresholds and mode used by a scheduled clean-up. onCreateView
 * inflates the layout, and initGlobal finds every view, starts a background size scan, attaches
 * listeners and then calls loadPreference to restore the controls from PreferenceData. A delete
 * tap goes through deleteDialog to a DeleteDirectory task, and when that task finishes it runs
 * setMediaSize again. The seek bars, the individual checkbox and the radio group write straight
 * into preferences, which the schedule button reads when it sets or cancels an alarm through
 * MainAlaramManager.
 */
package com.vs2.wechateasyshare.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vs2.wechateasyshare.GATracking;
import com.vs2.wechateasyshare.R;
import com.vs2.wechateasyshare.object.PreferenceData;
import com.vs2.wechateasyshare.object.WeShareAppFile;
import com.vs2.wechateasyshare.receivers.MainAlaramManager;
import com.vs2.wechateasyshare.utilities.Logcat;

public class CleanerFragment extends Fragment implements View.OnClickListener {

	private View mView;

	/**
	 * Size labels for each category. setMediaSize fills them, first with placeholder text and then
	 * with the computed totals.
	 */
	private TextView textSizeImages, textSizeAudios, textSizeVideos,
			textSizeNotes, textSizeAll, textSizeProfile;
	/**
	 * Tap rows that open a delete confirmation. The notes and profile rows are made invisible, and
	 * onClick has no case for them.
	 */
	private LinearLayout layoutDeleteImages, layoutDeleteAudios,
			layoutDeleteVideos, layoutDeleteNotes, layoutDeleteProfiles,
			layoutDeleteAll;
	/**
	 * When checked, the four per-category thresholds apply instead of the single combined one. Its
	 * state is mirrored in the AllCleanEnabled preference.
	 */
	private CheckBox checkIndividual;

	private RadioGroup radioOptions;
	/**
	 * Each progress value is a threshold in Mb. Each value is saved under its own key:
	 * ImageCleanSize, AudioCleanSize, VideoCleanSize, VoiceNotesCleanSize or AllCleanSize.
	 */
	private SeekBar seekAll, seekImage, seekAudio, seekVideo, seekVoiceNote;
	private TextView textImage, textAudio, textVideo, textVoiceNotes, textAll;
	private RadioButton radioAuto, radioNotification;

	private Button buttonScheduleAdvanced;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so root layout params from the XML are not
		// applied.
		mView = inflater.inflate(R.layout.fragment_cleaner, null);
		// Without this call, the two menu callbacks below are never invoked.
		setHasOptionsMenu(true);
		initGlobal();
		return mView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);

	}

	private void initGlobal() {
		textSizeImages = (TextView) mView.findViewById(R.id.text_size_images);
		textSizeAudios = (TextView) mView.findViewById(R.id.text_size_audios);
		textSizeVideos = (TextView) mView.findViewById(R.id.text_size_videos);
		textSizeNotes = (TextView) mView.findViewById(R.id.text_size_notes);
		textSizeProfile = (TextView) mView.findViewById(R.id.text_size_profile);
		textSizeAll = (TextView) mView.findViewById(R.id.text_size_all);

		// The size labels must already be found at this point, because onPreExecute writes to them
		// at once on the UI thread.
		setMediaSize();

		layoutDeleteImages = (LinearLayout) mView
				.findViewById(R.id.layout_delete_images);
		layoutDeleteImages.setOnClickListener(this);
		layoutDeleteAudios = (LinearLayout) mView
				.findViewById(R.id.layout_delete_audios);
		layoutDeleteAudios.setOnClickListener(this);
		layoutDeleteVideos = (LinearLayout) mView
				.findViewById(R.id.layout_delete_videos);
		layoutDeleteVideos.setOnClickListener(this);
		layoutDeleteNotes = (LinearLayout) mView
				.findViewById(R.id.layout_delete_notes);
		layoutDeleteNotes.setOnClickListener(this);
		layoutDeleteNotes.setVisibility(View.INVISIBLE);
		layoutDeleteProfiles = (LinearLayout) mView
				.findViewById(R.id.layout_delete_profile);
		layoutDeleteProfiles.setOnClickListener(this);
		layoutDeleteProfiles.setVisibility(View.INVISIBLE);
		layoutDeleteAll = (LinearLayout) mView
				.findViewById(R.id.layout_delete_all);
		layoutDeleteAll.setOnClickListener(this);

		checkIndividual = (CheckBox) mView.findViewById(R.id.check_individual);
		// No listener is attached yet, so this reset writes no preference. The stored value is
		// applied later in loadPreference.
		checkIndividual.setChecked(false);
		checkIndividual
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Logcat.e("Cleaner", "Enabled " + isChecked);
						setIndividual(isChecked);
					}
				});

		textImage = (TextView) mView.findViewById(R.id.text_image);
		textAudio = (TextView) mView.findViewById(R.id.text_audio);
		textVideo = (TextView) mView.findViewById(R.id.text_video);
		textVoiceNotes = (TextView) mView.findViewById(R.id.text_voice_notes);
		textAll = (TextView) mView.findViewById(R.id.text_all);

		seekImage = (SeekBar) mView.findViewById(R.id.seek_image);
		seekAudio = (SeekBar) mView.findViewById(R.id.seek_audio);
		seekVideo = (SeekBar) mView.findViewById(R.id.seek_video);
		seekVoiceNote = (SeekBar) mView.findViewById(R.id.seek_voice_notes);
		seekAll = (SeekBar) mView.findViewById(R.id.seek_all);

		radioOptions = (RadioGroup) mView.findViewById(R.id.group_options);
		radioAuto = (RadioButton) mView.findViewById(R.id.radio_auto);
		radioNotification = (RadioButton) mView
				.findViewById(R.id.radio_notification);

		buttonScheduleAdvanced = (Button) mView
				.findViewById(R.id.button_schedule_advanced);

		// Listeners go on before loadPreference so that its programmatic setChecked and
		// setProgress calls also refresh the labels. Every view must be found before this point,
		// because setIndividual touches all seek bars.
		setSeekBarEnvent();
		loadPreference();

		buttonScheduleAdvanced.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GATracking.usedAutoSchedular();
				// The button is a toggle. A true AdvancedCleanUp means a schedule exists, so this
				// branch cancels the alarm, wipes all preferences and reloads the controls from
				// the cleared store.
				if (PreferenceData.getBoolPref("AdvancedCleanUp",
						getActivity())) {
					textAll.setText("All Combined 0Mb");
					seekAll.setProgress(0);
					textImage.setText("Images 0Mb");
					textAudio.setText("Audios 0Mb");
					textVideo.setText("Videos 0Mb");
					textVoiceNotes.setText("Voice Notes 0Mb");

					MainAlaramManager.cancelAdvanceAlaram(getActivity());
					PreferenceData.clearPreference(getActivity());
					loadPreference();
					buttonScheduleAdvanced.setText("Schedule");
				} else {
					boolean isIndividual = PreferenceData.getBoolPref(
							"AllCleanEnabled", getActivity());

					// In individual mode the combined control is hidden, so its label and progress
					// are zeroed. Otherwise the hidden per-category labels are zeroed. The visible
					// controls keep their thresholds for the alarm.
					if (isIndividual) {
						textAll.setText("All Combined 0Mb");
						seekAll.setProgress(0);
					} else {
						textImage.setText("Images 0Mb");
						textAudio.setText("Audios 0Mb");
						textVideo.setText("Videos 0Mb");
						textVoiceNotes.setText("Voice Notes 0Mb");
					}

					// The alarm is armed before the flag is saved, and the flag is what the next
					// tap and loadPreference read.
					MainAlaramManager.setAdvanceAlaram(getActivity());
					PreferenceData.setBoolPref("AdvancedCleanUp",
							getActivity(), true);
					buttonScheduleAdvanced.setText("Clear Schedule");
				}
			}
		});
	}

	private void loadPreference() {

		boolean isIndividualEnabled = PreferenceData.getBoolPref(
				"AllCleanEnabled", getActivity());
		// setChecked fires the checkbox listener only when the value changes, so setIndividual may
		// run twice here. Both runs write the same state.
		checkIndividual.setChecked(isIndividualEnabled);
		setIndividual(isIndividualEnabled);

		boolean isAutoDelete = PreferenceData.getBoolPref(
				"AdvancedAutoDelete", getActivity());

		// Exactly one radio is checked, and this fires the group listener, which writes the same
		// AdvancedAutoDelete value back.
		if (isAutoDelete) {
			radioAuto.setChecked(true);
		} else {
			radioNotification.setChecked(true);
		}

		// The button text reflects whether a schedule is currently active, matching the toggle in
		// the schedule button's click handler.
		if (PreferenceData.getBoolPref("AdvancedCleanUp", getActivity())) {
			buttonScheduleAdvanced.setText("Clear Schedule");
		} else {
			buttonScheduleAdvanced.setText("Schedule");
		}
	}

	/**
	 * Each call starts a new AsyncTask. The fields below carry results from the worker thread to
	 * onPostExecute on the UI thread.
	 */
	private void setMediaSize() {

		new AsyncTask<Void, Void, Void>() {

			// These are fallback texts. notes and profile are never recomputed in doInBackground,
			// so those labels always show these defaults.
			String images = "Images 0Mb";
			String audios = "Audios 0Mb";
			String videos = "Videos 0Mb";
			String profile = "Profile 0Mb";
			String notes = "Notes 0Mb";
			String all = "All 0Mb";

			@Override
			protected void onPreExecute() {
				textSizeImages.setText("Images...");
				textSizeAudios.setText("Audios...");
				textSizeVideos.setText("Videos...");
				textSizeNotes.setText("Notes...");
				textSizeProfile.setText("Profile...");
				textSizeAll.setText("All...");
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				images = "Images "
						+ WeShareAppFile
								.getTotalFileSize(WeShareAppFile
										.getWeChatAppImages());
				// The audio total is computed from the getVoiceNotes file set.
				audios = "Audios "
						+ WeShareAppFile
								.getTotalFileSize(WeShareAppFile
										.getVoiceNotes());
				videos = "Videos "
						+ WeShareAppFile
								.getTotalFileSize(WeShareAppFile
										.getWeChatVideos());
				// The combined total comes from its own file list rather than from summing the
				// three values above.
				all = "All "
						+ WeShareAppFile
								.getTotalFileSize(WeShareAppFile
										.getAllWeChatMedias());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				textSizeImages.setText(images);
				textSizeAudios.setText(audios);
				textSizeVideos.setText(videos);
				textSizeNotes.setText(notes);
				textSizeProfile.setText(profile);
				textSizeAll.setText(all);
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onClick(View view) {
		// Tracking runs before the switch, so every click on a registered row is counted,
		// including the hidden rows that match no case.
		GATracking.usedCleanAllFunction();
		switch (view.getId()) {
		// The int passed to deleteDialog selects what WeShareAppFile.deleteFiles removes: 1
		// images, 2 audios, 3 videos, 4 all three.
		case R.id.layout_delete_images:
			deleteDialog("Delete images",
					"All images will be deleted. Are you sure?", 1);
			break;
		case R.id.layout_delete_audios:
			deleteDialog("Delete audios",
					"All audios will be deleted. Are you sure?", 2);
			break;

		case R.id.layout_delete_videos:
			deleteDialog("Delete videos",
					"All videos will be deleted. Are you sure?", 3);
			break;

		case R.id.layout_delete_all:
			deleteDialog("Delete all files",
					"All files will be deleted. Are you sure?", 4);
			break;
		}
	}

	private void setSeekBarEnvent() {
		seekImage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved only when the finger lifts, not on every intermediate
				// progress step.
				PreferenceData.setIntPref("ImageCleanSize", getActivity(),
						seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also fires for programmatic setProgress calls, so it runs during
				// setIndividual and after the schedule button resets.
				textImage.setText("Images : " + progress + " Mb");
			}
		});

		seekAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PreferenceData.setIntPref("AudioCleanSize", getActivity(),
						seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textAudio.setText("Audios : " + progress + " Mb");
			}
		});

		seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PreferenceData.setIntPref("VideoCleanSize", getActivity(),
						seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textVideo.setText("Videos : " + progress + " Mb");
			}
		});

		seekVoiceNote
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						PreferenceData.setIntPref("VoiceNotesCleanSize",
								getActivity(), seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textVoiceNotes.setText("Voice notes : " + progress
								+ " Mb");
					}
				});

		seekAll.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PreferenceData.setIntPref("AllCleanSize", getActivity(),
						seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textAll.setText("All Combined : " + progress + " Mb");
			}
		});

		radioOptions
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checking the auto radio stores true. Any other checked id, such as the
						// notification radio, stores false.
						PreferenceData.setBoolPref("AdvancedAutoDelete",
								getActivity(), checkedId == R.id.radio_auto);
					}
				});

	}

	/**
	 * Saves the mode, pushes every stored threshold into its seek bar and label, and then shows
	 * only the controls for the chosen mode.
	 */
	private void setIndividual(boolean individual) {

		PreferenceData.setBoolPref("AllCleanEnabled", getActivity(),
				individual);

		// setProgress triggers the seek listener, which writes a label in one format, and the
		// setText right after it overwrites that label. For example, with AudioCleanSize at 30,
		// the label passes through "Audios : 30 Mb" and ends as "Audio : 30 Mb".
		seekAll.setProgress(PreferenceData
				.getIntPref("AllCleanSize", getActivity()));
		textAll.setText("All Combined : "
				+ PreferenceData.getIntPref("AllCleanSize", getActivity())
				+ " Mb");

		seekImage.setProgress(PreferenceData.getIntPref("ImageCleanSize",
				getActivity()));
		textImage.setText("Image : "
				+ PreferenceData.getIntPref("ImageCleanSize", getActivity())
				+ " Mb");

		seekAudio.setProgress(PreferenceData.getIntPref("AudioCleanSize",
				getActivity()));
		textAudio.setText("Audio : "
				+ PreferenceData.getIntPref("AudioCleanSize", getActivity())
				+ " Mb");

		seekVideo.setProgress(PreferenceData.getIntPref("VideoCleanSize",
				getActivity()));
		textVideo.setText("Video : "
				+ PreferenceData.getIntPref("VideoCleanSize", getActivity())
				+ " Mb");

		seekVoiceNote.setProgress(PreferenceData.getIntPref(
				"VoiceNotesCleanSize", getActivity()));
		textVoiceNotes.setText("Voice note : "
				+ PreferenceData.getIntPref("VoiceNotesCleanSize",
						getActivity()) + " Mb");

		// GONE rather than INVISIBLE, so the hidden controls take up no layout space.
		if (individual) {
			textImage.setVisibility(View.VISIBLE);
			textAudio.setVisibility(View.VISIBLE);
			textVideo.setVisibility(View.VISIBLE);
			textVoiceNotes.setVisibility(View.VISIBLE);
			textAll.setVisibility(View.GONE);

			seekImage.setVisibility(View.VISIBLE);
			seekAudio.setVisibility(View.VISIBLE);
			seekVideo.setVisibility(View.VISIBLE);
			seekVoiceNote.setVisibility(View.VISIBLE);
			seekAll.setVisibility(View.GONE);
		} else {
			textImage.setVisibility(View.GONE);
			textAudio.setVisibility(View.GONE);
			textVideo.setVisibility(View.GONE);
			textVoiceNotes.setVisibility(View.GONE);
			textAll.setVisibility(View.VISIBLE);

			seekImage.setVisibility(View.GONE);
			seekAudio.setVisibility(View.GONE);
			seekVideo.setVisibility(View.GONE);
			seekVoiceNote.setVisibility(View.GONE);
			seekAll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * kind is final so the button listener can capture it. It is forwarded unchanged to
	 * DeleteDirectory.
	 */
	private void deleteDialog(String title, String message, final int kind) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder.setMessage(message).setTitle(title)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A fresh task is created for each confirmation, because an AsyncTask
						// instance can run only once.
						new DeleteDirectory().execute(kind);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Deletes files on a worker thread while a modal progress dialog blocks the screen, then
	 * refreshes the size labels.
	 */
	public class DeleteDirectory extends AsyncTask<Integer, Integer, Long> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// dismisses it.
			pd.setCancelable(false);
			pd.setMessage("Deleting files...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Integer... params) {
			// params[0] is the kind chosen in onClick. The returned Long is not used by
			// onPostExecute.
			return WeShareAppFile.deleteFiles(params[0]);
		}

		@Override
		protected void onPostExecute(Long result) {
			// Any exception from dismissing the dialog or from restarting the size scan is
			// swallowed, so super.onPostExecute still runs.
			try {
				pd.dismiss();
				setMediaSize();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}
}
