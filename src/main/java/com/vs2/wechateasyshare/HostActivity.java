package com.vs2.wechateasyshare;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vs2.wechateasyshare.adapter.DrawerAdapter;
import com.vs2.wechateasyshare.fragment.AudioFragment;
import com.vs2.wechateasyshare.fragment.CleanerFragment;
import com.vs2.wechateasyshare.fragment.VoiceFragment;
import com.vs2.wechateasyshare.object.Global;
import com.vs2.wechateasyshare.receivers.MainAlaramManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's only screen: a drawer of rows, each showing its fragment in the content frame.
 */
public class HostActivity extends AppCompatActivity {

	/**
	 * The drawer row now shown: 0 voice notes, 1 audios, 2 smart cleaner.
	 */
	public static int menuPosition;

	private DrawerLayout drawerLayout;
	private DrawerAdapter drawerAdapter;
	private List<String> drawerItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView listDrawer = (ListView) findViewById(R.id.list_drawer);
		drawerItems = Arrays.asList(getResources().getStringArray(
				R.array.drawer_items));
		drawerAdapter = new DrawerAdapter(this, drawerItems);
		listDrawer.setAdapter(drawerAdapter);
		listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showItem(position, view);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		showItem(0, null);
		MainAlaramManager.setDailyNotificationAlaram(this);
	}

	/**
	 * Shows the screen of a drawer row and closes the drawer. rowView is the clicked row to
	 * colour, or null when no row was clicked.
	 */
	private void showItem(int position, View rowView) {
		menuPosition = position;
		if (rowView != null)
			drawerAdapter.setSelection(position, rowView);

		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new VoiceFragment();
			break;
		case 1:
			fragment = new AudioFragment();
			break;
		default:
			fragment = new CleanerFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		// The list screens set their own title and size subtitle once loaded.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(drawerItems.get(position));
		actionBar.setSubtitle(null);
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerVisible(GravityCompat.START))
				drawerLayout.closeDrawer(GravityCompat.START);
			else
				drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		drawerAdapter.stopBlinking();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back ends the selection instead of leaving.
		if (Global.editMode) {
			if (menuPosition == 0)
				VoiceFragment.cancelSelection();
			else if (menuPosition == 1)
				AudioFragment.cancelSelection();
		} else
			super.onBackPressed();
	}

	/**
	 * True when the package manager knows the package.
	 */
	public static boolean appInstalledOrNot(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
