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

/**
 * Fragment for displaying audios using {@link StickyListHeadersListView}.
 * Provides all the methods to save, delete and share audios.
 * 
 */
public class AudioFragment extends Fragment {
	
	/** TAG name for debugging purposes */ 
	private String tag = "AudioFragment";
	
	/** Object of {@link AudioAdapter} for populating listView */
	private static AudioAdapter audioAdapter;
	
	/** ArrayList of audio files from {@link WeShareAppFile} class */
	private ArrayList<WeShareAppFile> audioFiles;
	
	/** ImageButton to delete selected audios */
	private ImageButton buttonDelete;
	/** ImageButton to save selected audios */
	private ImageButton buttonSave;
	/** ImageButton to share selected audios */
	private ImageButton buttonShare;
	/** ImageButton to select all audios */
	private ImageButton buttonSelectAll;
	
	/** Boolean to track if we can cancel selection */
	private static boolean allowCancel = true;
	
	/** Layout footer in which buttons are present */
	private static LinearLayout layoutFooter;
	
	/** {@link StickyListHeadersListView} for displaying all audios */
	private StickyListHeadersListView stickyListAudio;
	
	/** Container view for fragment */
	private View mView;
	
	/** Menu for action bar */
	private static Menu mMenu;
	
	/** ActionBar object for controlling action bar */
	private ActionBar mActionbar;
	
	/** Counter for selected audios */
	private static int counter = 0;
	
	/** {@link TextView} to display number of selected files */
	private TextView textCounter;
	/** {@link TextView} to display empty records message */
	private TextView textEmpty;
	
	/** Request code for {@link DirectoryChooserActivity} */
	private static final int DIRECTORY_REQUEST_CODE = 111;
	
	/** Destination path for saving files */
	private String mSaveDestinationPath;
	
	private int displayMode = 3;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_audios, null);
		setHasOptionsMenu(true);
		initGlobal();
		return mView;
	}
	
	@Override
	public void onPause() {
		// Leaving the fragment always exits edit mode and zeroes the counter. The selection flags
		// are kept only while a save is pending (allowCancel false).
		if(Global.editMode) {
			layoutFooter.setVisibility(View.GONE);
			if(allowCancel) {
				audioAdapter.removeSelection();
			}
			Global.editMode = false;
			counter = 0;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// The statics would otherwise keep this view, its activity and menu alive.
		layoutFooter = null;
		audioAdapter = null;
		mMenu = null;
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		if(mMenu != null) {
			if(mMenu.size() > 0) {
				// Item 0 (edit) is hidden while in edit mode. onPause has left edit mode, so it is
				// shown again here.
				if(!mMenu.getItem(0).isVisible()) {
					mMenu.getItem(0).setVisible(true);
				}
			}
		}
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.audios, menu);
		if(Global.editMode) {
			// The edit item must be at index 0 of R.menu.audios and sort at index 1, because
			// visibility is toggled by position throughout this class.
			menu.getItem(0).setVisible(false);
		}else {
			menu.getItem(0).setVisible(true);
		}
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Populates the listView with audios
	 */
	private void fillListView() {
		// Any exception during population is swallowed, leaving the previous adapter in place.
		try {
			if(audioFiles != null && audioFiles.size() > 0) {
				// Sort audio files by latest date
				Collections.sort(audioFiles, new WeShareAppSort(WeShareAppFile.SortType.DATE_DESC));
				// Load headers
				HeaderItems.setHeaderIds(audioFiles);
				
				textEmpty.setVisibility(View.GONE);
				ArrayList<SocialApp> socialApps = SocialApp.getApps(getActivity());
				audioAdapter = new AudioAdapter(getActivity(), audioFiles, HeaderItems.getHeaders(audioFiles), socialApps);
				stickyListAudio.setAdapter(audioAdapter);			
			}else {
				textEmpty.setVisibility(View.VISIBLE);
				// An empty list replaces null so that later size checks and the adapter work with
				// zero files. No social apps are passed in this case.
				audioFiles = new ArrayList<WeShareAppFile>();
				audioAdapter = new AudioAdapter(getActivity(), audioFiles, HeaderItems.getHeaders(audioFiles), null);
				stickyListAudio.setAdapter(audioAdapter);
			}
		}catch(Exception e) {
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		case R.id.action_edit: {
			if(!Global.editMode && audioFiles != null && audioFiles.size() > 0) {
				Global.editMode = true;
				// Shows the current count on entry, which is 0 after onPause or any cancel.
				textCounter.setText(String.valueOf(counter));
				// show footer
				layoutFooter.setVisibility(View.VISIBLE);
				audioAdapter.notifyDataSetChanged();
				item.setVisible(false);
			}
			break;
		}
		
		case R.id.action_sort: {
			if(!Global.editMode && audioFiles != null && audioFiles.size() > 0) {
				item.setVisible(false);
				sortItems();
			}
			break;
		}
		
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/** {@link CalendarPickerView} to display calender */
	private CalendarPickerView mDatePicker;
	/** Start date for date range */
	private Date rangeDateStart;
	/** End date for date range */
	private Date rangeDateEnd;
	
	@SuppressLint("InflateParams")
	private void sortItems() {
		mDatePicker = (CalendarPickerView) getActivity().getLayoutInflater().inflate(R.layout.dialog_date_picker, null);
		
		final Calendar now = Calendar.getInstance();
	    // The picker's end is pushed one day past now so that today stays inside the selectable
	    // range.
	    now.add(Calendar.DATE, 1);
	    
	    // fillListView sorts newest first, so the last element is the oldest file and gives the
	    // earliest date the picker allows. This fails if audioFiles is empty, which the menu
	    // handler rules out before calling here.
	    Date firstFileDate = new Date(new File(audioFiles.get(audioFiles.size() - 1).getLocation()).lastModified());
	    mDatePicker.init(firstFileDate, now.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);

	    AlertDialog calendarDialog = new AlertDialog.Builder(getActivity())
	    .setTitle(R.string.pick_date_range)
	    .setView(mDatePicker)
	    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// save selected date
	        	int totalDates = mDatePicker.getSelectedDates().size();
	        	if(totalDates > 0) {
	        		Calendar cal = Calendar.getInstance();
		        	cal.setTime(mDatePicker.getSelectedDates().get(0));
		        	// The picked start is moved back one day and the end forward one day because
		        	// showSortedFiles compares with strict before/after. Picking only the 10th
		        	// gives start = 9th and end = 11th, so a file dated the 10th at midnight still
		        	// passes.
		        	cal.add(Calendar.DATE, -1);
		        	rangeDateStart = cal.getTime();
		        	if(totalDates > 1) {
		        		cal.setTime(mDatePicker.getSelectedDates().get(totalDates - 1));
		        		cal.add(Calendar.DATE, 1);
		        		rangeDateEnd = cal.getTime();
		        	}else {
		        		cal.setTime(mDatePicker.getSelectedDates().get(0));
		        		cal.add(Calendar.DATE, 1);
		        		rangeDateEnd = cal.getTime();
		        	}
		        	showSortedFiles();
	        	}
	        	dialog.dismiss();
	        }})
		    .create();
	    
	    calendarDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialog) {
	          // Called once the dialog is showing, so that the calendar is laid out to the
	          // dialog's size.
	          mDatePicker.fixDialogDimens();
	        }
	    });
	    
	    calendarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mMenu != null) {
					// Restores the sort item hidden when the dialog was opened, whether or not a
					// range was chosen.
					mMenu.getItem(1).setVisible(true);
				}
			}
		});
	    
	    calendarDialog.show();
	}
	
	/**
	 * Displays audios as per the date range selected.
	 */
	private void showSortedFiles() {
		ArrayList<WeShareAppFile> sortedAudios;
		if(audioFiles.size() > 0) {
			sortedAudios = new ArrayList<WeShareAppFile>();
			Calendar cal = Calendar.getInstance();
			// check for each item in list
			for(WeShareAppFile audioFile : audioFiles) {
				File file = new File(audioFile.getLocation());
				Date dateFile = new Date(file.lastModified());
				// The file date is truncated to midnight (milliseconds too) so that the
				// day-padded range bounds decide membership by calendar day rather than by time of
				// day.
				dateFile.setHours(0);
				dateFile.setMinutes(0);
				dateFile.setSeconds(0);
				dateFile.setTime(dateFile.getTime() / 1000 * 1000);
				
				if(dateFile.before(rangeDateEnd) && dateFile.after(rangeDateStart)) {
					sortedAudios.add(audioFile);
				}
			}
			
			if(sortedAudios.size() > 0) {
				// The filter replaces the contents of audioFiles in place, so a second range only
				// searches files kept by the first. The full list comes back only through
				// LoadAudios. An empty result leaves the list untouched and only shows a message.
				audioFiles.clear();
				audioFiles.addAll(sortedAudios);
				mActionbar.setTitle(getActionBarTitle());
				fillListView();
			}else {
				ToastMsg.show(getActivity(), getActivity().getString(R.string.no_audio_found), 2000, 2);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == DIRECTORY_REQUEST_CODE) {
			// The chooser has answered: leaving the screen clears a selection again.
			allowCancel = true;
			// Only RESULT_CODE_DIR_SELECTED carries the chosen directory. Any other result drops
			// the selection.
			if(resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
				mSaveDestinationPath = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
				if(mSaveDestinationPath != null && mSaveDestinationPath.length() > 0) {
					new SaveFiles().execute();
				}
			}else {
				audioAdapter.removeSelection();
				counter = 0;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Initializes global variables/components
	 */
	private void initGlobal() {
		// set action bar
		setActionbar();
		
		// init layout
		layoutFooter = (LinearLayout)mView.findViewById(R.id.layout_footer);
		buttonDelete = (ImageButton)mView.findViewById(R.id.button_delete);
		buttonSave = (ImageButton)mView.findViewById(R.id.button_save);
		buttonShare = (ImageButton)mView.findViewById(R.id.button_share);
		buttonSelectAll = (ImageButton)mView.findViewById(R.id.button_select_all);
		textCounter = (TextView)mView.findViewById(R.id.text_counter);
		textEmpty = (TextView)mView.findViewById(R.id.text_empty);
		stickyListAudio = (StickyListHeadersListView)mView.findViewById(R.id.sticky_list_audio);
		
		textEmpty.setText(R.string.no_audios);
		layoutFooter.setBackgroundResource(R.drawable.ab_bottom_solid_audio);
		
		displayMode = 3;
		
		// load audios
		new LoadAudios().execute();
		
		// Enable multi select on long press of list items
		stickyListAudio.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Enable multi select mode on long press
				if(!Global.editMode) {
					Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(100);				
					Global.editMode = true;
					
					// show footer
					layoutFooter.setVisibility(View.VISIBLE);
					
					if(mMenu != null) {
						mMenu.getItem(0).setVisible(false);
					}
				}
				// Returning false leaves the long press unconsumed, so the item click listener
				// also runs. Now in edit mode, it selects the pressed item.
				return false;
			}
		});
		
		// Select audio on click of list items, or play it outside edit mode
		stickyListAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Global.editMode) {
					boolean allSelected = true;
					if(!audioFiles.get(position).isSelected()) {
						// select audio
						audioFiles.get(position).setSelected(true);
						// increment counter
						textCounter.setText(String.valueOf(++counter));
						// check whether all items under item section is selected or not
						int loopStartPosition = HeaderItems.getHeaderItemStartPosition(audioFiles.get(position).getmHeaderId());
						// The section's items are assumed to be contiguous from its start
						// position, which holds because setHeaderIds runs after the date sort. A
						// section with items 4..6 has start 4, count 3 and end 7 (exclusive).
						int loopEndPosition = loopStartPosition + audioAdapter.mHeaders.get(audioFiles.get(position).getmHeaderId()).getNumOfItems();
						
						for(int i = loopStartPosition; i < loopEndPosition; i++) {
							if(!audioFiles.get(i).isSelected()) {
								allSelected = false;
								break;
							}
						}
					}else {
						// de-select audio
						audioFiles.get(position).setSelected(false);
						// decrement counter
						textCounter.setText(String.valueOf(--counter));
						// Deselecting any item always clears its section tick, since the section
						// can no longer be fully selected.
						allSelected = false;
					}
					
					// update header selected status
					audioAdapter.mHeaders.get(audioFiles.get(position).getmHeaderId()).setSelected(allSelected);
					// notify adapter
					audioAdapter.notifyDataSetChanged();
					
				}else {
					Intent intentAudio = new Intent(Intent.ACTION_VIEW);
					intentAudio.setDataAndType(Uri.parse("file://" + audioFiles.get(position).getLocation()), "audio/*");
					startActivity(intentAudio);
				}
			}
		});
		
		stickyListAudio.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long position, boolean currentlySticky) {
				if(Global.editMode) {
					ImageView imageHeaderTick = (ImageView) header.findViewById(R.id.image_tick);
					// The long passed here is used as the header id, which indexes
					// audioAdapter.mHeaders.
					int loopStartPosition = HeaderItems.getHeaderItemStartPosition((int) position);
					int loopEndPosition = loopStartPosition + audioAdapter.mHeaders.get((int) position).getNumOfItems();
					// for de-selecting items under selected section
					if(audioAdapter.mHeaders.get((int) position).isSelected()) {
						// de-select header
						imageHeaderTick.setImageResource(R.drawable.untick);
						audioAdapter.mHeaders.get((int) position).setSelected(false);
						// de-select respective items
						for(int i = loopStartPosition; i < loopEndPosition; i++) {
							// The counter only changes for items whose state actually flips. This
							// keeps it equal to the number of selected files even when the section
							// was partly selected.
							if(audioFiles.get(i).isSelected()) {
								audioFiles.get(i).setSelected(false);
								// decrement counter
								counter--;
							}
						}
						// notify adapter
						audioAdapter.notifyDataSetChanged();
					}else {
						// select header
						imageHeaderTick.setImageResource(R.drawable.tick);
						audioAdapter.mHeaders.get((int) position).setSelected(true);
						// select respective items
						for(int i = loopStartPosition; i < loopEndPosition; i++) {
							if(!audioFiles.get(i).isSelected()) {
								audioFiles.get(i).setSelected(true);
								// increment counter
								counter++;
							}
						}
						// notify adapter
						audioAdapter.notifyDataSetChanged();
					}
					textCounter.setText(String.valueOf(counter));
				}
			}
		});
		
		// Share selected audios
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(counter > 0){		
					if(HostActivity.appInstalledOrNot("com.viber.voip", getActivity())) {
						// Share resets allowCancel so that leaving for the share target clears the
						// selection in onPause. Nothing happens, and no message is shown, unless
						// appInstalledOrNot reports the package as installed.
						allowCancel = true;
						Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
						shareIntent.setType("audio/*");
						ArrayList<Uri> uriList = new ArrayList<Uri>();
						for(int i = 0; i < audioFiles.size(); i++) {
							if(audioFiles.get(i).isSelected()) {
								File file = new File(audioFiles.get(i).getLocation());
								uriList.add(Uri.fromFile(file));
							}
						}
						shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
						startActivity(shareIntent);
						
						// GA tracker
						GATracking.shareAudio();
					}
				}else {
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), 1, 2);
				}
			}
		});
		
		// Enable select all/ de-select all toggle
		buttonSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle relies on counter matching the number of selected files. Any equal
				// count means everything is selected, and the next press clears all.
				if(counter == audioFiles.size()) {
					audioAdapter.removeSelection();
					counter = 0;
					textCounter.setText(String.valueOf(counter));
				}else {
					audioAdapter.selectAll();
					counter = audioFiles.size();
					textCounter.setText(String.valueOf(counter));
				}
			}
		});
		
		// Delete selected audios
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(counter > 0){
					deleteDialog(getResources().getString(R.string.delete), getResources().getString(R.string.message_delete_selected));
				}else{
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), 1, 2);
				}
			}
		});
		
		// Save selected audios to storage
		buttonSave.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(counter > 0) {
					// Opening the chooser pauses this fragment. With allowCancel false, onPause
					// keeps the selected flags that SaveFiles later reads. It still resets the
					// counter and edit mode.
					allowCancel = false;
					Intent intentSave = new Intent(getActivity(), DirectoryChooserActivity.class);
		            intentSave.putExtra("directory_name", "New Folder");
		            startActivityForResult(intentSave, DIRECTORY_REQUEST_CODE);
				}else {
					ToastMsg.showError(getActivity(), getResources().getString(R.string.message_select_item), 1, 2);
				}
			}
		});
	}
	
	private void setActionbar() {
		// action bar
		mActionbar = ((HostActivity)getActivity()).getSupportActionBar();
		// icon
		mActionbar.setIcon(R.drawable.ic_audio);
	}
	
	/**
	 * Displays dialog for delete audio operation
	 * @param title Title for dialog
	 * @param message Message for dialog
	 */
	private void deleteDialog(String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setMessage(message)
		.setTitle(title)
		.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new DeleteFiles().execute();
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();							
			}
		});									
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
	
	/**
	 * Sets the total file size as subtitle and gets the string resource to set Action Bar title
	 */
	private String getActionBarTitle() {
		mActionbar.setSubtitle(WeShareAppFile.getTotalFileSize(audioFiles));
		return getResources().getString(R.string.audios); 
	}
	
	/**
	 * Cancels selection from other classes using static method 
	 */
	public static void cancelSelection() {
		// This static method relies on fields set by a created instance. layoutFooter and
		// audioAdapter must be non-null, or the call throws.
		if(mMenu != null) {
			mMenu.getItem(0).setVisible(true);
		}
		layoutFooter.setVisibility(View.GONE);
		audioAdapter.removeSelection();
		Global.editMode = false;
		counter = 0;
	}
	
	/**
	 * Asynctask class for deleting audios
	 * 
	 */
	public class DeleteFiles extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Deleting Audio Files...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			for(int i = 0; i < audioFiles.size(); i++) {
				if(audioFiles.get(i).isSelected()) {
					File file = new File(audioFiles.get(i).getLocation());
					// Only existing files are deleted, and the result of delete is ignored. The
					// list is then reloaded from storage, so it shows whatever actually remains.
					if(file.exists()) {
						file.delete();
					}
				}
			}
			Global.editMode = false;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
				audioFiles.clear();
				Global.editMode = false;
				if(mMenu != null) {
					mMenu.getItem(0).setVisible(true);
				}
				layoutFooter.setVisibility(View.GONE);
				counter = 0;
				// GA tracking
				GATracking.deleteFile();
				// load audios
				new LoadAudios().execute();
			}catch(Exception e) {
				
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Asynctask class for loading audios
	 * 
	 */
	private class LoadAudios extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Audios...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			audioFiles = null;
			// The field is replaced on the background thread and only read by fillListView in
			// onPostExecute, on the UI thread.
			audioFiles = WeShareAppFile.getVoiceNotes();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
				fillListView();
				mActionbar.setTitle(getActionBarTitle());
			}catch(Exception e) {
				
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Asynctask class to save audios selected
	 * 
	 */
	public class SaveFiles extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Saving Audios...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			for(int i = 0; i < audioFiles.size(); i++) {
				if(audioFiles.get(i).isSelected()) {
					// Each file keeps its name under the chosen directory.
					Utility.copyFile(audioFiles.get(i).getLocation(), mSaveDestinationPath + "/" + audioFiles.get(i).getName());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			try {
				pd.dismiss();
				ToastMsg.showSuccess(getActivity(), getActivity().getResources().getString(R.string.audios_saved_successfully), 1, 2);
				audioAdapter.removeSelection();
				Global.editMode = false;
				// GA Tracker
				GATracking.saveFile();
			}catch(Exception e) {
				
			}
			super.onPostExecute(result);
		}
	}
}
