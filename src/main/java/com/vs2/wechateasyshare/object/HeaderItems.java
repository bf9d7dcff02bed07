package com.vs2.wechateasyshare.object;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One sticky header: the day that a run of files was last modified on, and how many files it
 * holds.
 */
public class HeaderItems {

	/**
	 * Indexed by header id: the list position of that header's first file, as of the last
	 * setHeaderIds.
	 */
	private static ArrayList<Integer> startPositions = new ArrayList<Integer>();

	private String header;
	private int numOfItems;
	private boolean selected;

	private HeaderItems(String header) {
		this.header = header;
	}

	public String getHeader() {
		return header;
	}

	public int getNumOfItems() {
		return numOfItems;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Gives each run of files from one day the next id, 0, 1, 2..., so the list must already be
	 * sorted by date.
	 */
	public static void setHeaderIds(ArrayList<WeShareAppFile> files) {
		startPositions = new ArrayList<Integer>();
		long lastDay = -1;
		for (int i = 0; i < files.size(); i++) {
			long day = getDay(files.get(i));
			if (day != lastDay) {
				startPositions.add(i);
				lastDay = day;
			}
			files.get(i).setmHeaderId(startPositions.size() - 1);
		}
	}

	/**
	 * One header per id that setHeaderIds gave, in id order, titled "Today", "Yesterday" or the
	 * date.
	 */
	public static ArrayList<HeaderItems> getHeaders(ArrayList<WeShareAppFile> files) {
		ArrayList<HeaderItems> headers = new ArrayList<HeaderItems>();
		for (WeShareAppFile file : files) {
			// Ids rise by one from 0 in list order, so a new id is always the next index.
			if (file.getmHeaderId() == headers.size())
				headers.add(new HeaderItems(getTitle(getDay(file))));
			headers.get(file.getmHeaderId()).numOfItems++;
		}
		return headers;
	}

	public static int getHeaderItemStartPosition(int headerId) {
		return startPositions.get(headerId);
	}

	public static ArrayList<WeShareAppFile> filterTodayfiles(ArrayList<WeShareAppFile> files) {
		long today = getDayStart(System.currentTimeMillis());
		ArrayList<WeShareAppFile> todayFiles = new ArrayList<WeShareAppFile>();
		for (WeShareAppFile file : files) {
			if (getDay(file) == today)
				todayFiles.add(file);
		}
		return todayFiles;
	}

	private static String getTitle(long day) {
		long today = getDayStart(System.currentTimeMillis());
		if (day == today)
			return "Today";
		// The last millisecond before today's midnight lies in yesterday.
		if (day == getDayStart(today - 1))
			return "Yesterday";
		return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(day));
	}

	private static long getDay(WeShareAppFile file) {
		return getDayStart(new File(file.getLocation()).lastModified());
	}

	// Local midnight at the start of the day that holds time.
	private static long getDayStart(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
