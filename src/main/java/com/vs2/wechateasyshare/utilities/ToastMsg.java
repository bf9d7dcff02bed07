package com.vs2.wechateasyshare.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Every message is a short toast in the default place; the duration and position that callers
 * pass are not used.
 */
public class ToastMsg {

	public static void show(Context context, String message, int duration,
			int position) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showError(Context context, String message,
			int duration, int position) {
		show(context, message, duration, position);
	}

	public static void showSuccess(Context context, String message,
			int duration, int position) {
		show(context, message, duration, position);
	}
}
