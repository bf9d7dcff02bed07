package com.vs2.wechateasyshare.object;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An installed app that audio can be sent to, shown as a share button on each row.
 */
public class SocialApp {

	private String mPackageName;
	private Drawable mIcon;

	private SocialApp(String packageName, Drawable icon) {
		mPackageName = packageName;
		mIcon = icon;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public Drawable getmIcon() {
		return mIcon;
	}

	/**
	 * The apps that take an ACTION_SEND of audio, one per package, in the package manager's order.
	 */
	public static ArrayList<SocialApp> getApps(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("audio/*");

		ArrayList<SocialApp> apps = new ArrayList<SocialApp>();
		HashSet<String> packages = new HashSet<String>();
		for (ResolveInfo info : packageManager.queryIntentActivities(sendIntent, 0)) {
			// An app with several send activities gets one button only.
			if (packages.add(info.activityInfo.packageName)) {
				apps.add(new SocialApp(info.activityInfo.packageName,
						info.loadIcon(packageManager)));
			}
		}
		return apps;
	}
}
