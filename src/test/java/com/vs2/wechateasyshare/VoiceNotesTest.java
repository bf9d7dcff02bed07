/*
 * Drives the Voice Notes and Audios screens of HostActivity under Robolectric and checks listing,
 * day headers, selection, share, save, delete and date filtering. Each test places audio files
 * through Media, then calls open(), which stores the activity and its wrapped ListView in fields.
 * It acts through tap, longPress, headerTap and click, and reads back through names, header,
 * ticked and counter. Those helpers build rows straight from the list adapter, so they see adapter
 * state rather than laid-out views. Media.idle is called after a confirm, a save or a date pick,
 * before the list is read again.
 */
package com.vs2.wechateasyshare;

import static com.vs2.wechateasyshare.Media.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.squareup.timessquare.CalendarPickerView;
import com.vs2.directorychooser.DirectoryChooserActivity;
import com.vs2.wechateasyshare.fragment.AudioFragment;
import com.vs2.wechateasyshare.fragment.VoiceFragment;
import com.vs2.wechateasyshare.object.HeaderItems;
import com.vs2.wechateasyshare.object.WeShareAppFile;
import com.vs2.wechateasyshare.object.WeShareAppSort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** The Voice Notes screen (drawer row 0); the Audios screen (row 1) is alike. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotesTest {

	private static final long MB = 1024 * 1024;
	/**
	 * Taken once per test instance, so every file time and every picked day is an offset from the
	 * same moment.
	 */
	private final long now = System.currentTimeMillis();
	/**
	 * Both fields are set by open(); every helper reads them, so open must run first and must run
	 * again after new files are placed.
	 */
	private HostActivity activity;
	private ListView list;

	@Test
	public void listsNotesNewestFirstUnderDayHeadersWithTotalSize() throws Exception {
		open();
		TextView empty = (TextView) activity.findViewById(R.id.text_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No voice notes", empty.getText().toString());

		Media.file("a/voice2/old.amr", MB, now - DAY);
		Media.file("a/voice2/new.amr", MB / 2, now);
		Media.file("b/voice2/mid.amr", MB, now - 1000);
		Media.file("b/image2/pic.jpg", MB, now);
		// Reopened so the files placed above are loaded; the first open saw none and showed the
		// empty text.
		open();
		assertEquals(View.GONE, activity.findViewById(R.id.text_empty).getVisibility());
		assertEquals(Arrays.asList("new.amr", "mid.amr", "old.amr"), names());
		// Position 0 carries the header for both of today's notes; row 1 shares it, so it has no
		// header of its own, and position 2 starts yesterday.
		assertEquals("TODAY (2)", header(0));
		assertFalse(row(1).hasHeader());
		assertEquals("YESTERDAY (1)", header(2));
		// 0.5 MB plus 1 MB plus 1 MB gives 2.5 MB; the 1 MB pic.jpg adds nothing, as it is not
		// listed.
		assertEquals("2.5Mb", activity.getSupportActionBar().getSubtitle());
	}

	@Test
	public void tapPlaysTheNote() throws Exception {
		File note = Media.file("a/voice2/one.amr", 10, now);
		open();
		// Outside selection mode a tap plays the note instead of selecting it.
		tap(0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(note), play.getData());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void selectsByNoteDayAndAllThenBackCancels() throws Exception {
		threeNotes();
		open();
		Menu menu = shadowOf(activity).getOptionsMenu();
		View footer = activity.findViewById(R.id.layout_footer);
		assertEquals(View.GONE, footer.getVisibility());
		// The long press only enters selection mode: the footer shows and the edit item hides, but
		// row 0 stays unselected, which is why the next tap brings the counter to 1.
		longPress(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertFalse(menu.findItem(R.id.action_edit).isVisible());

		tap(0);
		assertEquals("1", counter());
		assertTrue(item(0).isSelected());
		tap(0);
		assertEquals("0", counter());
		assertFalse(item(0).isSelected());

		// A header tap selects every note of that day, here the two of today, and turns the
		// header's tick on; a second tap clears both.
		headerTap(0);
		assertEquals("2", counter());
		assertTrue(item(0).isSelected() && item(1).isSelected() && !item(2).isSelected());
		assertTrue(ticked(0));
		headerTap(0);
		assertEquals("0", counter());
		assertFalse(item(0).isSelected() || ticked(0));

		// Select all toggles: with none selected it picks all three, and with all selected it
		// clears them.
		click(R.id.button_select_all);
		assertEquals("3", counter());
		assertTrue(item(2).isSelected() && ticked(2));
		click(R.id.button_select_all);
		assertEquals("0", counter());
		assertFalse(item(2).isSelected());

		tap(1);
		// Back while selecting leaves selection mode and clears the selection rather than
		// finishing the activity, so the next tap plays again.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, footer.getVisibility());
		assertTrue(menu.findItem(R.id.action_edit).isVisible());
		assertFalse(item(1).isSelected());
		tap(1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void selectionCountFollowsEveryWayOfSelecting() throws Exception {
		threeNotes();
		open();
		longPress(0);
		// Trace: tap gives 1, the header tap fills the day to 2, untapping row 1 drops to 1 and
		// clears today's tick, retapping restores it, and row 2 ticks yesterday. The second header
		// tap then unselects today, leaving 1.
		tap(0);
		headerTap(0);
		assertEquals("2", counter());
		tap(1);
		assertEquals("1", counter());
		assertFalse(ticked(0));
		tap(1);
		assertTrue(ticked(0));
		tap(2);
		assertTrue(ticked(2));
		headerTap(0);
		assertEquals("1", counter());
		click(R.id.button_select_all);
		assertEquals("3", counter());
		tap(0);
		// With two of three selected, select all selects everything again rather than clearing.
		click(R.id.button_select_all);
		assertEquals("3", counter());
		assertTrue(item(0).isSelected());
	}

	@Test
	public void footerActionsWantASelection() throws Exception {
		File note = Media.file("a/voice2/one.amr", 10, now);
		installViber();
		open();
		longPress(0);
		// Counted first so that the check below proves no dialog was added.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// With nothing selected, each footer button stops at a toast; the package is installed so
		// that share fails only for want of a selection.
		for (int id : new int[] { R.id.button_share, R.id.button_save, R.id.button_delete }) {
			click(id);
			assertEquals("Please select an item", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(note.exists());
	}

	@Test
	public void deleteAsksThenDeletesTheSelectedAndReloads() throws Exception {
		List<File> notes = threeNotes();
		open();
		longPress(0);
		tap(0);
		tap(2);
		// Delete first asks; the file stays on disk until the positive button is pressed.
		click(R.id.button_delete);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertTrue(notes.get(0).exists());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Media.idle();
		assertFalse(notes.get(0).exists() || notes.get(2).exists());
		assertEquals(Arrays.asList(notes.get(1).getName()), names());
		assertEquals("TODAY (1)", header(0));
		// After the reload the screen is out of selection mode.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_footer).getVisibility());
	}

	@Test
	public void shareSendsTheSelectedAtOnceWhenTheCheckedAppIsInstalled() throws Exception {
		List<File> notes = threeNotes();
		open();
		longPress(0);
		tap(0);
		tap(2);
		click(R.id.button_share);
		// Without the package that share checks for, nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		installViber();
		click(R.id.button_share);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("audio/*", send.getType());
		// The streams follow list order, t1 then y, skipping the unselected t2.
		assertEquals(Arrays.asList(Uri.fromFile(notes.get(0)), Uri.fromFile(notes.get(2))),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveCopiesTheSelectedIntoTheChosenFolderOnBothScreens() throws Exception {
		Media.file("a/voice2/kept.amr", 1234, now);
		Media.file("a/voice2/left.amr", 10, now - DAY);
		for (int screen = 0; screen < 2; screen++)
			saveOnce(screen);
	}

	/**
	 * Runs once per screen over the same two files, so the second pass copies into a folder that
	 * already holds kept.amr.
	 */
	private void saveOnce(int screen) throws Exception {
		open(screen);
		longPress(0);
		tap(0);
		click(R.id.button_save);
		IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DirectoryChooserActivity.class.getName(),
				choose.intent.getComponent().getClassName());
		assertEquals("New Folder", choose.intent.getStringExtra("directory_name"));

		File folder = new File(Environment.getExternalStorageDirectory(), "Saved");
		folder.mkdirs();
		// The chooser covers the screen: the fragment pauses, then gets the answer.
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(activity);
		// The answer carries the chosen path under selected_dir, which the fragment reads on
		// resume.
		shadowOf(activity).receiveResult(choose.intent, 1,
				new Intent().putExtra("selected_dir", folder.getPath()));
		host.callActivityOnResume(activity);
		Media.idle();
		assertEquals(1234, new File(folder, "kept.amr").length());
		// Only the selected note is copied, and a second pass leaves a single kept.amr.
		assertEquals(Arrays.asList("kept.amr"), Arrays.asList(folder.list()));
		assertEquals("Audios saved successfully", ShadowToast.getTextOfLatestToast());

		// Leaving the screen later clears a selection again.
		longPress(0);
		// Row 1 is selected, then a pause and resume must clear it.
		tap(1);
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
		assertFalse(item(1).isSelected());
	}

	@Test
	public void dateRangeNarrowsTheListToThePickedDaysOnBothScreens() throws Exception {
		Media.file("a/voice2/today.amr", 10, now);
		Media.file("a/voice2/yesterday.amr", 10, now - DAY);
		Media.file("a/voice2/old.amr", 10, now - 3 * DAY);
		// Indexed by screen, as the two screens word this toast differently.
		String[] none = { "No voice notes found in that date range",
				"No audios found in that date range" };
		for (int screen = 0; screen < 2; screen++) {
			open(screen);
			Menu menu = shadowOf(activity).getOptionsMenu();

			// A day holding no note only toasts; the list keeps all three notes and the sort item
			// stays visible.
			pickDay(menu, now - 2 * DAY);
			assertEquals(none[screen], ShadowToast.getTextOfLatestToast());
			assertEquals(3, list.getCount());
			assertTrue(menu.findItem(R.id.action_sort).isVisible());

			// Picking yesterday keeps just that note under a header counting one.
			pickDay(menu, now - DAY);
			assertEquals(Arrays.asList("yesterday.amr"), names());
			assertEquals("YESTERDAY (1)", header(0));
		}
	}

	@Test
	public void rowButtonsShareToAnAppOrAnyAndDeleteTheNote() throws Exception {
		for (int i = 0; i < 7; i++) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "app" + i;
			app.activityInfo.name = "app" + i + ".Send";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("audio/*"), app);
		}
		List<File> notes = threeNotes();
		open();
		View row = row(0).getItem();
		LinearLayout first = (LinearLayout) row.findViewById(R.id.layout_share);
		LinearLayout second = (LinearLayout) row.findViewById(R.id.layout_share2);
		// By the clicks below, the first row starts with app0 and the second holds app5 at index
		// 2, a share-to-any button at 3 and delete at 4.
		assertEquals(3, first.getChildCount());
		assertEquals(5, second.getChildCount());

		first.getChildAt(0).performClick();
		assertSent("app0", notes.get(0));
		second.getChildAt(2).performClick();
		assertSent("app5", notes.get(0));
		second.getChildAt(3).performClick();
		// A null package leaves the choice of app to the system chooser.
		assertSent(null, notes.get(0));

		second.getChildAt(4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Media.idle();
		assertFalse(notes.get(0).exists());
		assertEquals(Arrays.asList(notes.get(1).getName(), notes.get(2).getName()), names());
		// Today's header now counts only t2.
		assertEquals("TODAY (1)", header(0));
		// Selecting by day goes by the new counts.
		longPress(0);
		// Tapping today's header selects one note, not the two it held before the delete.
		headerTap(0);
		assertEquals("1", counter());
		assertFalse(item(1).isSelected());
	}

	@Test
	public void headersGroupNewestFirstNotesByDay() throws Exception {
		// Nested folders and files at the root are both collected; times place them b, e, c, a, d
		// from newest to oldest.
		Media.file("a.amr", 1, now - 5 * DAY);
		Media.file("b.amr", 1, now);
		Media.file("c.amr", 1, now - DAY);
		Media.file("d/d.amr", 1, now - 5 * DAY - 1000);
		Media.file("d/e.amr", 1, now - 1000);
		ArrayList<WeShareAppFile> files = WeShareAppFile.getVoiceNotes();
		Collections.sort(files, new WeShareAppSort(WeShareAppFile.SortType.DATE_DESC));
		List<String> names = new ArrayList<>();
		for (WeShareAppFile file : files)
			names.add(file.getName());
		assertEquals(Arrays.asList("b.amr", "e.amr", "c.amr", "a.amr", "d.amr"), names);

		// Called on the sorted list before the headers and start positions are read, as done here.
		HeaderItems.setHeaderIds(files);
		ArrayList<HeaderItems> headers = HeaderItems.getHeaders(files);
		assertEquals(3, headers.size());
		// Days older than yesterday are titled in this English day-month-year form.
		String old = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(now - 5 * DAY));
		// The groups are b and e, then c, then a and d, so they start at 0, 2 and 3.
		int[] counts = { 2, 1, 2 }, starts = { 0, 2, 3 };
		String[] titles = { "Today", "Yesterday", old };
		for (int id = 0; id < 3; id++) {
			assertEquals(titles[id], headers.get(id).getHeader());
			assertEquals(counts[id], headers.get(id).getNumOfItems());
			assertEquals(starts[id], HeaderItems.getHeaderItemStartPosition(id));
			// The first file of each group carries that group's header id.
			assertEquals(id, files.get(starts[id]).getmHeaderId());
		}
	}

	private void open() {
		open(0);
	}

	/** Shows screen 0 (Voice Notes) or 1 (Audios). */
	private void open(int screen) {
		// Media.start returns the host activity showing the given screen.
		activity = Media.start(screen);
		// The selection counter is static: clear what an earlier test left.
		if (screen == 0)
			VoiceFragment.cancelSelection();
		else
			AudioFragment.cancelSelection();
		// The wrapped ListView holds the adapter and fires the item listeners that the helpers
		// use.
		list = ((StickyListHeadersListView) activity.findViewById(R.id.sticky_list_audio))
				.getWrappedList();
	}

	private List<File> threeNotes() throws Exception {
		// Two notes today in one root and one yesterday in another, each of length 10.
		return Arrays.asList(Media.file("a/voice2/t1.amr", 10, now),
				Media.file("a/voice2/t2.amr", 10, now - 1000),
				Media.file("b/voice2/y.amr", 10, now - DAY));
	}

	private void installViber() {
		// A bare package entry is enough for share's check to find the app.
		PackageInfo viber = new PackageInfo();
		viber.packageName = "com.viber.voip";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(viber);
	}

	private void pickDay(Menu menu, long day) {
		// The sort item shows a calendar dialog; one day is selected and confirmed with the
		// neutral button.
		menu.performIdentifierAction(R.id.action_sort, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CalendarPickerView) shadowOf(dialog).getView()).selectDate(new Date(day));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Media.idle();
	}

	/**
	 * A null app means the intent names no package.
	 */
	private void assertSent(String app, File note) {
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app, send.getPackage());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(note), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private WrapperView row(int position) {
		// A null convertView makes the adapter build a fresh row, whose WrapperView pairs the item
		// view with its header view, if it has one.
		return (WrapperView) list.getAdapter().getView(position, null, list);
	}

	private WeShareAppFile item(int position) {
		return (WeShareAppFile) list.getAdapter().getItem(position);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(item(i).getName());
		return names;
	}

	private String header(int position) {
		return ((TextView) row(position).getHeader().findViewById(R.id.text_grid_header))
				.getText().toString();
	}

	private boolean ticked(int position) {
		ImageView tick = (ImageView) row(position).getHeader().findViewById(R.id.image_tick);
		// A tick counts as on only when the header image was created from R.drawable.tick.
		return shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.tick;
	}

	private void tap(int position) {
		// Row id is passed as the position, as the listener receives it.
		list.performItemClick(row(position), position, position);
	}

	private void longPress(int position) {
		// The long-click listener is called directly with the built row, as the list offers no
		// item long-press of its own.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
	}

	private void headerTap(int position) {
		row(position).getHeader().performClick();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String counter() {
		return ((TextView) activity.findViewById(R.id.text_counter)).getText().toString();
	}
}
