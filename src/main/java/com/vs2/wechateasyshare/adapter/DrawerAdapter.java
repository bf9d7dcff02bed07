/*
 * Fills the navigation drawer rows from a list of entry titles, picks an icon by row position and
 * shows the row matching HostActivity.menuPosition in the highlight color. Row 3 also shows a
 * blinking "New" label: getView starts a blink chain and blinkingView records which label it runs
 * on. Each step sleeps on a worker thread, then toggles visibility on the main thread through a
 * Handler and schedules the next step. The chain ends once blinkingView points elsewhere, which
 * stopBlinking does by setting it to null.
 */
package com.vs2.wechateasyshare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vs2.wechateasyshare.HostActivity;
import com.vs2.wechateasyshare.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

	private Context context;
	private List<String> drawerEntries;
	private LayoutInflater mInflater;
	/** The "New" label that blinks now; null once stopBlinking is called. */
	private TextView blinkingView;

	public DrawerAdapter(Context context, List<String> drawerEntries) {
		this.context = context;
		this.drawerEntries = drawerEntries;
		mInflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		TextView textViewItem, textViewNew;
		ImageView iconItem;
	}

	@Override
	public int getCount() {
		return drawerEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return drawerEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;


		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_item_drawer,
					null);
			holder = new ViewHolder();

			holder.textViewItem = (TextView) convertView
					.findViewById(R.id.text_drawer_item);
			holder.iconItem = (ImageView) convertView
					.findViewById(R.id.image_icon);
			holder.textViewNew = (TextView) convertView.findViewById(R.id.text_drawer_item_new);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		try {

			holder.textViewItem.setText(drawerEntries.get(position));
			// Cleared for every row, since a recycled view that once showed row 3 would otherwise
			// keep its "New" text.
			holder.textViewNew.setText("");

			switch (position) {
			case 0:
				holder.iconItem.setImageResource(R.drawable.image);
				break;
			case 1:
				holder.iconItem.setImageResource(R.drawable.audio);
				break;
			case 2:
				holder.iconItem.setImageResource(R.drawable.video);
				break;
			// Only one blink chain runs: a bind of row 3 starts one only on a label not blinking yet.
			case 3:
				holder.iconItem.setImageResource(R.drawable.ic_smart_cleaner);
				holder.textViewNew.setText("New");
				if (blinkingView != holder.textViewNew) {
					blinkingView = holder.textViewNew;
					blink(holder.textViewNew);
				}
				break;
			case 4:
				holder.iconItem.setImageResource(R.drawable.social_share_white);
				break;
			case 5:
				holder.iconItem.setImageResource(R.drawable.ic_remove_ads);
				break;
			// Positions past 5 get no icon, which also clears an icon left on a recycled row.
			default:
				holder.iconItem.setImageResource(0);
			}

			// The background is set on each bind so a recycled row does not keep the highlight
			// from an earlier position.
			if (HostActivity.menuPosition == position) {
				convertView.setBackgroundResource(R.color.highlight);
			} else
				convertView.setBackgroundResource(R.color.drawer);
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Colors the given view by position 0 to 4; any other position leaves its background
	 * unchanged.
	 */
	public void setSelection(int position, View view) {
		switch (position) {
		case 0:
			view.setBackgroundResource(R.color.drawer_image);
			break;
		case 1:
			view.setBackgroundResource(R.color.drawer_audio);
			break;
		case 2:
			view.setBackgroundResource(R.color.drawer_video);
			break;
		case 3:
			view.setBackgroundResource(R.color.drawer_voice);
			break;
		case 4:
			view.setBackgroundResource(R.color.drawer_profile);
			break;
		}
	}
	
	/** Ends the blinking, as the activity is destroyed. */
	public void stopBlinking() {
		blinkingView = null;
	}

	// Toggles the view's visibility every half second, while it is the blinking label.
	private void blink(final TextView t) {
		// The Handler binds to the calling thread's looper; blink is called from getView and from
		// posted runnables, so the toggles run on the main thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Half a second per toggle, so one full on and off cycle takes a second.
				int timeToBlink = 500;
				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (t != blinkingView)
							return;
						if (t.getVisibility() == View.VISIBLE) {
							t.setVisibility(View.INVISIBLE);
						} else {
							t.setVisibility(View.VISIBLE);
						}
						// Each toggle starts the next cycle, until another label or none blinks.
						blink(t);
					}
				});
			}
		}).start();
	}

}
