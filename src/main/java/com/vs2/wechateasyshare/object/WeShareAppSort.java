package com.vs2.wechateasyshare.object;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their last modification. DATE_DESC, the only type, puts the newest first.
 */
public class WeShareAppSort implements Comparator<WeShareAppFile> {

	public WeShareAppSort(WeShareAppFile.SortType sortType) {
	}

	@Override
	public int compare(WeShareAppFile lhs, WeShareAppFile rhs) {
		long left = new File(lhs.getLocation()).lastModified();
		long right = new File(rhs.getLocation()).lastModified();
		if (left == right)
			return 0;
		return left > right ? -1 : 1;
	}
}
