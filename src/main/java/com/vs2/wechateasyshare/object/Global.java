package com.vs2.wechateasyshare.object;

/**
 * State shared by the list screens and the activity.
 */
public class Global {

	/**
	 * True while a list screen shows its selection ticks and footer.
	 */
	public static boolean editMode;
}
