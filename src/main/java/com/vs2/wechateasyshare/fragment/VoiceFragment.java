/*
 * Shows the device's voice-note files in a list with sticky date headers and lets the user open,
 * share, save or delete them. LoadAudios reads the files off the UI thread, fillListView sorts
 * them newest first, assigns header ids and installs an AudioAdapter, and a date-range dialog can
 * narrow the list in place. Selection state lives in four places that the listeners keep in step:
 * each file's selected flag, each header's selected flag in the adapter, the static counter shown
 * in the footer, and the app-wide Global.editMode. Footer, adapter, menu and counter are static so
 * the static cancelSelection can reach the current view, and onDestroyView nulls them. Saving goes
 * through DirectoryChooserActivity and returns in onActivityResult, while allowCancel keeps
 * onPause from clearing the selection in between.
 */
package com.vs2.wechateasyshare.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.vs2.directorychooser.DirectoryChooserActivity;
import com.vs2.wechateasyshare.GATracking;
import com.vs2.wechateasyshare.HostActivity;
import com.vs2.wechateasyshare.R;
import com.vs2.wechateasyshare.adapter.AudioAdapter;
import com.vs2.wechateasyshare.object.Global;
import com.vs2.wechateasyshare.object.HeaderItems;
import com.vs2.wechateasyshare.object.SocialApp;
import com.vs2.wechateasyshare.object.WeShareAppFile;
import com.vs2.wechateasyshare.object.WeShareAppSort;
import com.vs2.wechateasyshare.utilities.ToastMsg;
import com.vs2.wechateasyshare.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VoiceFragment extends Fragment
{
	private StickyListHeadersListView stickyListAudio;
	private String tag = VoiceFragment.class.getSimpleName();
	private View mView;
	private ActionBar mActionbar;
	private TextView textCounter, textEmpty;
	/**
	 * Number of selected files, kept equal to the count of set flags by item clicks, header clicks
	 * and select-all, and reset to 0 whenever edit mode ends.
	 */
	private static int counter = 0;
	/**
	 * These three statics are what cancelSelection uses, so it must only run while this fragment's
	 * view exists.
	 */
	private static LinearLayout layoutFooter;
	private ImageButton buttonSelectAll, buttonDelete, buttonShare, buttonSave;
	private ArrayList<WeShareAppFile> audioFiles;
	private static AudioAdapter audioAdapter;
	private static final int DIRECTORY_REQUEST_CODE = 111;
	private static Menu mMenu;
	private CalendarPickerView mDatePicker;
	/**
	 * Exclusive bounds for the date filter, each pushed one day outside the picked range by the
	 * dialog.
	 */
	private Date rangeDateStart, rangeDateEnd;
	private String mSaveDestinationPath;
	private int displayMode = 3;
	/**
	 * When false, onPause keeps the files' selected flags so a pending save can still read them.
	 */
	private static boolean allowCancel = true;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// initGlobal must run after this inflate, since it looks up every view in mView.
		mView = inflater.inflate(R.layout.fragment_audios, null);
		setHasOptionsMenu(true);
		initGlobal();
		return mView;
	}

	@Override
	public void onPause()
	{
		// Leaving the screen in edit mode hides the footer and zeroes the counter; the selected
		// flags are only cleared when allowCancel is set.
		if (Global.editMode)
		{
			layoutFooter.setVisibility(View.GONE);
			if (allowCancel)
				audioAdapter.removeSelection();
			Global.editMode = false;
			counter = 0;
		}
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// The statics would otherwise keep this view, its activity and menu alive.
		layoutFooter = null;
		audioAdapter = null;
		mMenu = null;
		super.onDestroyView();
	}

	@Override
	public void onResume()
	{
		// onPause ended edit mode, so the first menu item, hidden while editing, is shown again.
		if (mMenu != null && mMenu.size() > 0 && !mMenu.getItem(0).isVisible())
		{
			mMenu.getItem(0).setVisible(true);
		}
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.voices, menu);

		// A menu rebuilt during edit mode keeps its first item hidden, matching the long-click and
		// edit handlers.
		if (Global.editMode)
		{
			menu.getItem(0).setVisible(false);
		}
		else
		{
			menu.getItem(0).setVisible(true);
		}
		// Kept so listeners and dialogs can toggle item visibility later.
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void fillListView()
	{
		try
		{
			if (audioFiles != null && audioFiles.size() > 0)
			{
				// Sorting and making headers for sticky list view
				Collections.sort(audioFiles, new WeShareAppSort(
						WeShareAppFile.SortType.DATE_DESC));
				// Header ids are assigned after the sort, so each header's files form one
				// contiguous run in the order the selection loops index into.
				HeaderItems.setHeaderIds(audioFiles);

				textEmpty.setVisibility(View.GONE);
				ArrayList<SocialApp> socialApps = SocialApp
						.getApps(getActivity());
				audioAdapter = new AudioAdapter(getActivity(), audioFiles,
						HeaderItems.getHeaders(audioFiles), socialApps);
				stickyListAudio.setAdapter(audioAdapter);
			}
			else
			{
				textEmpty.setVisibility(View.VISIBLE);
				// The empty case swaps in an empty list so later size checks and the adapter never
				// see null.
				audioFiles = new ArrayList<WeShareAppFile>();
				audioAdapter = new AudioAdapter(getActivity(), audioFiles,
						HeaderItems.getHeaders(audioFiles), null);
				stickyListAudio.setAdapter(audioAdapter);
			}

		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
		case R.id.action_edit:
			// Edit mode can only be entered while not already editing and once at least one file
			// is loaded.
			if (!Global.editMode && audioFiles != null && audioFiles.size() > 0)
			{
				Global.editMode = true;
				textCounter.setText(String.valueOf(counter));
				layoutFooter.setVisibility(View.VISIBLE);
				audioAdapter.notifyDataSetChanged();
				item.setVisible(false);
			}
			result = true;
			break;
		case R.id.action_sort:
			// The sort item stays hidden while the date dialog is open; the dialog's dismiss
			// listener shows item 1 again.
			if (!Global.editMode && audioFiles != null && audioFiles.size() > 0)
			{
				item.setVisible(false);
				sortItems();
			}
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@SuppressLint("InflateParams")
	private void sortItems()
	{
		mDatePicker = (CalendarPickerView) getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_date_picker, null);

		Calendar now = Calendar.getInstance();
		// The picker's upper bound is one day after now, so today lies inside the range.
		now.add(Calendar.DATE, 1);
		// After fillListView's descending date sort, the last entry is taken as the oldest file
		// and its modification time becomes the picker's earliest date.
		Date firstFileDate = new Date(new File(audioFiles.get(
				audioFiles.size() - 1).getLocation()).lastModified());
		mDatePicker.init(firstFileDate, now.getTime()).inMode(
				CalendarPickerView.SelectionMode.RANGE);

		AlertDialog calendarDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.pick_date_range)
				.setView(mDatePicker)
				.setNeutralButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Both ends are widened by a day because showSortedFiles uses
								// strict before and after; picking the 3rd to the 5th gives start
								// 2nd and end 6th, and picking only the 10th gives 9th and 11th.
								int totalDates = mDatePicker.getSelectedDates()
										.size();
								// With no date picked the dialog just closes and the list is left
								// as it is.
								if (totalDates > 0)
								{
									Calendar cal = Calendar.getInstance();
									cal.setTime(mDatePicker.getSelectedDates()
											.get(0));
									cal.add(Calendar.DATE, -1);
									rangeDateStart = cal.getTime();
									if (totalDates > 1)
									{
										cal.setTime(mDatePicker
												.getSelectedDates().get(
														totalDates - 1));
										cal.add(Calendar.DATE, 1);
										rangeDateEnd = cal.getTime();
									}
									else
									{
										cal.setTime(mDatePicker
												.getSelectedDates().get(0));
										cal.add(Calendar.DATE, 1);
										rangeDateEnd = cal.getTime();
									}

									showSortedFiles();
								}
								dialog.dismiss();
							}
						}).create();
		calendarDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				mDatePicker.fixDialogDimens();
			}
		});
		calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Runs on every dismiss, whether a range was applied or not.
				if (mMenu != null)
				{
					mMenu.getItem(1).setVisible(true);
				}
			}
		});
		calendarDialog.show();
	}

	private void showSortedFiles()
	{
		if (audioFiles.size() > 0)
		{
			ArrayList<WeShareAppFile> sortedAudios = new ArrayList<WeShareAppFile>();
			Calendar cal = Calendar.getInstance();
			for (WeShareAppFile audioFile : audioFiles)
			{
				File file = new File(audioFile.getLocation());
				// The modification time is cut to local midnight so the whole day is compared;
				// setSeconds leaves the milliseconds, which the division by 1000 drops.
				Date dateFile = new Date(file.lastModified());
				dateFile.setHours(0);
				dateFile.setMinutes(0);
				dateFile.setSeconds(0);
				dateFile.setTime(dateFile.getTime() / 1000 * 1000);
				if (dateFile.before(rangeDateEnd)
						&& dateFile.after(rangeDateStart))
				{
					sortedAudios.add(audioFile);
				}
			}
			// The list is only replaced when something matched; otherwise a toast shows and the
			// current list stays.
			if (sortedAudios.size() > 0)
			{
				// The filter narrows audioFiles in place; the full set only returns when
				// LoadAudios runs again.
				audioFiles.clear();
				audioFiles.addAll(sortedAudios);
				// getActionBarTitle also refreshes the subtitle with the total size of the
				// filtered files.
				mActionbar.setTitle(getActionBarTitle());
				fillListView();
			}
			else
			{
				ToastMsg.show(
						getActivity(),
						getActivity().getString(R.string.no_voice_notes_found),
						2000, 2);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == DIRECTORY_REQUEST_CODE)
		{
			// The chooser has answered: leaving the screen clears a selection again.
			allowCancel = true;
			// Only RESULT_CODE_DIR_SELECTED carries a chosen directory. Any other result drops the
			// selection.
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED)
			{
				mSaveDestinationPath = data.getStringExtra(
						DirectoryChooserActivity.RESULT_SELECTED_DIR);
				// An empty or missing path starts no save.
				if (mSaveDestinationPath != null
						&& mSaveDestinationPath.length() > 0)
				{
					new SaveFiles().execute();
				}
			}
			else
			{
				// Undoes what onPause skipped while allowCancel was false.
				audioAdapter.removeSelection();
				counter = 0;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initGlobal()
	{
		setActionbar();

		layoutFooter = (LinearLayout) mView.findViewById(R.id.layout_footer);
		buttonDelete = (ImageButton) mView.findViewById(R.id.button_delete);
		buttonSave = (ImageButton) mView.findViewById(R.id.button_save);
		buttonShare = (ImageButton) mView.findViewById(R.id.button_share);
		buttonSelectAll = (ImageButton) mView
				.findViewById(R.id.button_select_all);
		textCounter = (TextView) mView.findViewById(R.id.text_counter);
		textEmpty = (TextView) mView.findViewById(R.id.text_empty);
		stickyListAudio = (StickyListHeadersListView) mView
				.findViewById(R.id.sticky_list_audio);

		textEmpty.setText(R.string.no_voice_notes);

		layoutFooter.setBackgroundResource(R.drawable.ab_bottom_solid_voice);
		displayMode = 3;
		// The load is asynchronous, so audioFiles stays null until LoadAudios finishes, which is
		// why the menu handlers check for null.
		new LoadAudios().execute();

		stickyListAudio.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A long press only turns edit mode on; it does not select anything by itself.
				if (!Global.editMode)
				{
					// Vibration
					Vibrator v = (Vibrator) getActivity().getSystemService(
							Context.VIBRATOR_SERVICE);
					v.vibrate(100);

					Global.editMode = true;
					layoutFooter.setVisibility(View.VISIBLE);
					if (mMenu != null)
					{
						mMenu.getItem(0).setVisible(false);
					}
				}
				// Returning false leaves the press unconsumed, so the list can still deliver the
				// item click, which now runs in edit mode and selects the pressed item.
				return false;
			}
		});

		stickyListAudio.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id)
			{
				// In edit mode a tap toggles the file and recomputes whether its header group is
				// fully selected.
				if (Global.editMode)
				{
					boolean allSelected = true;
					if (!audioFiles.get(position).isSelected())
					{

						audioFiles.get(position).setSelected(true);
						textCounter.setText(String.valueOf(++counter));

						// Sticky Header selection implementation
						int loopStartPosition = HeaderItems
								.getHeaderItemStartPosition(audioFiles
										.get(position).getmHeaderId());
						// The group runs from its start position for the header's item count; for
						// a group starting at 4 with 3 items, positions 4 to 6 are checked, and if
						// 4 and 6 were already selected, tapping 5 ticks the header.
						int loopEndPosition = loopStartPosition
								+ audioAdapter.mHeaders.get(
										audioFiles.get(position).getmHeaderId())
										.getNumOfItems();

						for (int i = loopStartPosition; i < loopEndPosition; i++)
						{
							if (!audioFiles.get(i).isSelected())
							{
								allSelected = false;
								break;
							}
						}
					}
					else
					{
						audioFiles.get(position).setSelected(false);
						textCounter.setText(String.valueOf(--counter));
						// Deselecting any file always unticks its header.
						allSelected = false;
					}
					audioAdapter.mHeaders.get(
							audioFiles.get(position).getmHeaderId())
							.setSelected(allSelected);
					audioAdapter.notifyDataSetChanged();
				}
				else
				{
					// Outside edit mode a tap hands the file to an audio viewer through a file
					// URI.
					Intent intentAudio = new Intent(Intent.ACTION_VIEW);
					intentAudio.setDataAndType(
							Uri.parse("file://"
									+ audioFiles.get(position).getLocation()),
							"audio/*");
					startActivity(intentAudio);
				}
			}
		});

		stickyListAudio
				.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener()
				{
					@Override
					public void onHeaderClick(StickyListHeadersListView l,
							View header, int itemPosition, long position,
							boolean currentlySticky)
					{
						// Here position is the header id, used both as the key into mHeaders and
						// to find the group's first item.
						if (Global.editMode)
						{
							ImageView imageHeaderTick = (ImageView) header
									.findViewById(R.id.image_tick);

							// The counter only changes for files whose flag actually flips; in a
							// group of 4 with 1 already selected, ticking the header moves the
							// counter from 1 to 4.
							int loopStartPosition = HeaderItems
									.getHeaderItemStartPosition((int) position);
							int loopEndPosition = loopStartPosition
									+ audioAdapter.mHeaders.get((int) position)
											.getNumOfItems();

							if (audioAdapter.mHeaders.get((int) position)
									.isSelected())
							{
								imageHeaderTick.setImageResource(R.drawable.untick);
								audioAdapter.mHeaders.get((int) position)
										.setSelected(false);
								// Sticky Header De-Select Implementation
								for (int i = loopStartPosition; i < loopEndPosition; i++)
								{
									if (audioFiles.get(i).isSelected())
									{
										audioFiles.get(i).setSelected(false);
										counter--;
									}
								}
								audioAdapter.notifyDataSetChanged();
							}
							else
							{

								imageHeaderTick.setImageResource(R.drawable.tick);
								audioAdapter.mHeaders.get((int) position)
										.setSelected(true);

								// Sticky Header Selection Implementation
								for (int i = loopStartPosition; i < loopEndPosition; i++)
								{
									if (!audioFiles.get(i).isSelected())
									{
										audioFiles.get(i).setSelected(true);
										counter++;
									}
								}
								audioAdapter.notifyDataSetChanged();
							}
							textCounter.setText(String.valueOf(counter));
						}
					}
				});

		buttonShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sharing needs at least one selection and only goes ahead when the app with
				// package com.viber.voip is installed; otherwise the tap does nothing.
				if (counter > 0)
				{
					if (HostActivity.appInstalledOrNot(
							"com.viber.voip", getActivity()))
					{
						// Leaving for the share target should clear the selection in onPause,
						// unlike saving.
						allowCancel = true;
						Intent shareIntent = new Intent(
								Intent.ACTION_SEND_MULTIPLE);
						shareIntent.setType("audio/*");

						File file;
						// Every selected file is sent as one stream in a multiple-send intent.
						ArrayList<Uri> uriList = new ArrayList<Uri>();
						for (int i = 0; i < audioFiles.size(); i++)
						{
							if (audioFiles.get(i).isSelected())
							{
								file = new File(audioFiles.get(i).getLocation());
								uriList.add(Uri.fromFile(file));
							}
						}
						shareIntent.putParcelableArrayListExtra(
								Intent.EXTRA_STREAM, uriList);

						startActivity(shareIntent);
						GATracking.shareVideo();
					}
				}
				else
				{
					ToastMsg.showError(getActivity(),
							getResources()
									.getString(R.string.message_select_item),
							1, 2);
				}
			}
		});

		buttonSelectAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts as a toggle that depends on counter matching the flags: with 5 files and 5
				// selected it clears all, with 3 selected it selects all and sets counter to 5.
				if (counter == audioFiles.size())
				{
					audioAdapter.removeSelection();
					counter = 0;
					textCounter.setText(String.valueOf(counter));
				}
				else
				{
					audioAdapter.selectAll();
					counter = audioFiles.size();
					textCounter.setText(String.valueOf(counter));
				}
			}
		});

		buttonDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Deletion goes through a confirmation dialog before DeleteFiles runs.
				if (counter > 0)
				{
					deleteDialog(
							getResources().getString(R.string.delete),
							getResources().getString(
									R.string.message_delete_selected));
				}
				else
				{
					ToastMsg.showError(getActivity(),
							getResources()
									.getString(R.string.message_select_item),
							1, 2);
				}
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (counter > 0)
				{
					// Clearing allowCancel keeps onPause, which runs when the chooser opens, from
					// wiping the selected flags before SaveFiles reads them, until the chooser
					// answers. onPause still resets editMode and counter.
					allowCancel = false;
					Intent intentSave = new Intent(getActivity(), DirectoryChooserActivity.class);
					intentSave.putExtra("directory_name", "New Folder");
					startActivityForResult(intentSave, DIRECTORY_REQUEST_CODE);
				}
				else
				{
					ToastMsg.showError(getActivity(),
							getResources()
									.getString(R.string.message_select_item),
							1, 2);
				}
			}
		});
	}

	private void setActionbar()
	{
		// The host activity must be a HostActivity, since its support action bar is used for the
		// icon, title and subtitle.
		mActionbar = ((HostActivity) getActivity()).getSupportActionBar();
		mActionbar.setIcon(R.drawable.ic_voice_note);
	}

	private void deleteDialog(String title, String message)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder
				.setMessage(message)
				.setTitle(title)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// Deletion starts only from the positive button; the negative
								// button just closes the dialog.
								new DeleteFiles().execute();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	public class DeleteFiles extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			// The dialog cannot be cancelled, which blocks the screen until the deletion finishes.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Deleting Voice Files...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			File file;
			// Only selected files that still exist on disk are deleted.
			for (int i = 0; i < audioFiles.size(); i++)
			{
				if (audioFiles.get(i).isSelected())
				{
					file = new File(audioFiles.get(i).getLocation());
					if (file.exists())
					{
						file.delete();
					}
				}
			}
			// Edit mode is cleared here and again in onPostExecute.
			Global.editMode = false;
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				pd.dismiss();
				// After deleting, the list is cleared and reloaded from storage, which also drops
				// any date filter.
				audioFiles.clear();
				Global.editMode = false;
				if (mMenu != null)
				{
					mMenu.getItem(0).setVisible(true);
				}
				layoutFooter.setVisibility(View.GONE);
				counter = 0;
				GATracking.deleteFile();
				new LoadAudios().execute();
			}
			catch (Exception e)
			{
			}
			super.onPostExecute(result);
		}
	}

	private class LoadAudios extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Voices...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// A new list is fetched each time; fillListView then builds a new adapter around it.
			audioFiles = null;
			audioFiles = WeShareAppFile.getVoiceNotes();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				pd.dismiss();
				fillListView();
				// The title is set after the list is filled so the subtitle size reflects the
				// loaded files.
				mActionbar.setTitle(getActionBarTitle());
			}
			catch (Exception e)
			{
			}
			super.onPostExecute(result);
		}
	}

	private String getActionBarTitle()
	{
		// Besides returning the title, this sets the subtitle to the total size of the current
		// files.
		mActionbar.setSubtitle(WeShareAppFile.getTotalFileSize(audioFiles));
		return getResources().getString(R.string.audios);
	}

	public class SaveFiles extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Saving Audios...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Each selected file is copied into the chosen directory under its own name.
			for (int i = 0; i < audioFiles.size(); i++)
			{
				if (audioFiles.get(i).isSelected())
				{
					Utility.copyFile(audioFiles.get(i).getLocation(),
							mSaveDestinationPath + "/"
									+ audioFiles.get(i).getName());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				pd.dismiss();
				ToastMsg.showSuccess(
						getActivity(),
						getActivity().getResources().getString(
								R.string.audios_saved_successfully),
						1, 2);
				// Footer and counter were already reset by onPause when the chooser opened, so
				// only the flags and edit mode are cleared here.
				audioAdapter.removeSelection();
				Global.editMode = false;
				GATracking.saveFile();
			}
			catch (Exception e)
			{
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Static entry point that ends edit mode from outside: it does what onPause does, always
	 * clears the flags, and shows the first menu item again.
	 */
	public static void cancelSelection()
	{
		if (mMenu != null)
		{
			mMenu.getItem(0).setVisible(true);
		}

		layoutFooter.setVisibility(View.GONE);
		audioAdapter.removeSelection();
		Global.editMode = false;
		counter = 0;
	}
}
