package com.vs2.wechateasyshare.object;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One media file that WeChat keeps under tencent/MicroMsg on the external storage, with the
 * scans, size texts and deletes over that folder.
 */
public class WeShareAppFile {

	public enum SortType {
		DATE_DESC
	}

	private static final long MB = 1024 * 1024;

	private String name;
	private String location;
	private long fileSize;
	private boolean selected;
	private int mHeaderId;

	private WeShareAppFile(File file) {
		name = file.getName();
		location = file.getAbsolutePath();
		fileSize = file.length();
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * The size as display text, such as "512Kb" or "2.5Mb".
	 */
	public String getSize() {
		return getArrayListFilesSize(fileSize);
	}

	/**
	 * The size in bytes, read when the file was scanned.
	 */
	public long getFileSize() {
		return fileSize;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getmHeaderId() {
		return mHeaderId;
	}

	public void setmHeaderId(int mHeaderId) {
		this.mHeaderId = mHeaderId;
	}

	public static ArrayList<WeShareAppFile> getVoiceNotes() {
		return getMedias(".amr");
	}

	public static ArrayList<WeShareAppFile> getWeChatAppImages() {
		return getMedias(".jpg");
	}

	public static ArrayList<WeShareAppFile> getWeChatVideos() {
		return getMedias(".mp4");
	}

	public static ArrayList<WeShareAppFile> getAllWeChatMedias() {
		return getMedias(".amr", ".jpg", ".mp4");
	}

	/**
	 * The total in megabytes as text, such as "2.5Mb", or "0Mb" for nothing.
	 */
	public static String getTotalFileSize(ArrayList<WeShareAppFile> files) {
		return setSizeToMb(getBytes(files)) + "Mb";
	}

	/**
	 * The total in whole megabytes, rounded down.
	 */
	public static long getFilesSizeInMB(ArrayList<WeShareAppFile> files) {
		return getBytes(files) / MB;
	}

	/**
	 * Kilobytes below one megabyte, megabytes from there: "512Kb", "2.5Mb".
	 */
	public static String getArrayListFilesSize(float bytes) {
		if (bytes < MB)
			return format(bytes / 1024) + "Kb";
		return format(bytes / MB) + "Mb";
	}

	/**
	 * Megabytes as a bare number, such as "2.5"; the caller adds the unit.
	 */
	public static String setSizeToMb(long bytes) {
		return format((double) bytes / MB);
	}

	/**
	 * Deletes the least recently modified file with this extension.
	 *
	 * @return the bytes freed, 0 when there is no such file or it could not be deleted
	 */
	public static long deleteOldestFile(String extension) {
		ArrayList<WeShareAppFile> files = getMedias(extension);
		if (files.isEmpty())
			return 0;
		// The sort puts the newest first, so its greatest element is the oldest file.
		WeShareAppFile oldest = Collections.max(files, new WeShareAppSort(
				SortType.DATE_DESC));
		if (new File(oldest.getLocation()).delete())
			return oldest.getFileSize();
		return 0;
	}

	/**
	 * Deletes every file of one kind: 1 images, 2 voice notes, 3 videos, 4 all three.
	 *
	 * @return how many files were deleted
	 */
	public static long deleteFiles(int kind) {
		ArrayList<WeShareAppFile> files;
		switch (kind) {
		case 1:
			files = getWeChatAppImages();
			break;
		case 2:
			files = getVoiceNotes();
			break;
		case 3:
			files = getWeChatVideos();
			break;
		case 4:
			files = getAllWeChatMedias();
			break;
		default:
			return 0;
		}

		long deleted = 0;
		for (WeShareAppFile file : files) {
			if (new File(file.getLocation()).delete())
				deleted++;
		}
		return deleted;
	}

	/**
	 * The files under the WeChat folder whose names end with one of the extensions. A missing
	 * folder gives an empty list.
	 */
	private static ArrayList<WeShareAppFile> getMedias(String... extensions) {
		ArrayList<WeShareAppFile> files = new ArrayList<WeShareAppFile>();
		scan(new File(Environment.getExternalStorageDirectory(),
				"tencent/MicroMsg"), extensions, files);
		return files;
	}

	private static void scan(File folder, String[] extensions,
			ArrayList<WeShareAppFile> files) {
		// listFiles gives null for a folder that is missing or cannot be read.
		File[] children = folder.listFiles();
		if (children == null)
			return;

		for (File child : children) {
			if (child.isDirectory()) {
				scan(child, extensions, files);
			} else {
				for (String extension : extensions) {
					if (child.getName().endsWith(extension)) {
						files.add(new WeShareAppFile(child));
						break;
					}
				}
			}
		}
	}

	private static long getBytes(ArrayList<WeShareAppFile> files) {
		long bytes = 0;
		for (WeShareAppFile file : files) {
			bytes += file.getFileSize();
		}
		return bytes;
	}

	// At most two decimals and no trailing zeros: 2.5, 0.03, 0.
	private static String format(double value) {
		return new DecimalFormat("#.##").format(value);
	}
}
