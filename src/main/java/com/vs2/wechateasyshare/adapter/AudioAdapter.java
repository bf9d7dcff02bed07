/*
 * Binds a list of audio files to rows grouped under sticky headers, where each row shows share
 * buttons for social apps plus a generic share and a delete button, or, in edit mode, a tick
 * showing selection. getView reuses recycled rows through ViewHolder and rebuilds the button rows
 * on every bind via setShareButtons, whose click listeners capture the row position to look up the
 * file. Each file's header id indexes mHeaders, so getHeaderId and getHeaderView rely on those ids
 * staying in step with the list. Selection lives on the file and header objects; removeSelection,
 * selectAll and deletion change it and then call notifyDataSetChanged to redraw.
 */
package com.vs2.wechateasyshare.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs2.wechateasyshare.HostActivity;
import com.vs2.wechateasyshare.R;
import com.vs2.wechateasyshare.object.Global;
import com.vs2.wechateasyshare.object.HeaderItems;
import com.vs2.wechateasyshare.object.SocialApp;
import com.vs2.wechateasyshare.object.WeShareAppFile;
import com.vs2.wechateasyshare.utilities.Logcat;
import com.vs2.wechateasyshare.utilities.ToastMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AudioAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private String tag = "AudioAdapter";
	/**
	 * Upper bound on social app buttons across both rows; apps past this index in mSocialApps get
	 * no button.
	 */
	public final int totalApps = 6;
	/**
	 * Number of app buttons in the first row, read from an integer resource in the constructor.
	 */
	public int firstRowCount;
	/**
	 * Header entries indexed by each file's header id; the whole list is replaced after a delete.
	 */
	public ArrayList<HeaderItems> mHeaders;

	private Context context;
	private ArrayList<WeShareAppFile> audioFiles;
	/**
	 * Thumbnail size in pixels; every button side is half of it minus 5.
	 */
	private int imageDimension;
	private ArrayList<SocialApp> mSocialApps;
	private LayoutInflater mInflater;

	public AudioAdapter(Context context, ArrayList<WeShareAppFile> audioFiles,
			ArrayList<HeaderItems> mHeaders, ArrayList<SocialApp> mApps) {
		this.context = context;
		this.audioFiles = audioFiles;
		imageDimension = context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		this.mHeaders = mHeaders;
		this.mSocialApps = mApps;
		mInflater = LayoutInflater.from(context);
		firstRowCount = context.getResources().getInteger(
				R.integer.first_row_items);
	}

	public class ViewHolder {
		ImageView audioThumbnail, checkItem;
		LinearLayout layoutShare, layoutShare2;
	}

	public class HeaderViewHolder {
		TextView textHeader;
		ImageView imageHeaderTick;
		View viewDivider;
	}

	@Override
	public int getCount() {
		return audioFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return audioFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears the selected flag on every file and every header, then redraws so all ticks turn back
	 * to untick.
	 */
	public void removeSelection() {

		for (int i = 0; i < audioFiles.size(); i++) {
			audioFiles.get(i).setSelected(false);
		}

		for (int i = 0; i < mHeaders.size(); i++) {
			mHeaders.get(i).setSelected(false);
		}

		notifyDataSetChanged();
	}

	/**
	 * Marks every file and every header selected, so both row ticks and header ticks show after
	 * the redraw.
	 */
	public void selectAll() {
		for (int i = 0; i < audioFiles.size(); i++) {
			audioFiles.get(i).setSelected(true);
		}

		for (int i = 0; i < mHeaders.size(); i++) {
			mHeaders.get(i).setSelected(true);
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Rows are recycled, so the holder keeps the looked-up child views and avoids findViewById
		// on each bind.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();

			holder.audioThumbnail = (ImageView) convertView
					.findViewById(R.id.image_thumb);
			holder.checkItem = (ImageView) convertView
					.findViewById(R.id.image_select);
			holder.layoutShare = (LinearLayout) convertView
					.findViewById(R.id.layout_share);
			holder.layoutShare2 = (LinearLayout) convertView
					.findViewById(R.id.layout_share2);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		try {
			// Only menu position 1 sets the audio icon; for other positions the thumbnail keeps
			// whatever image the layout or recycled row already had.
			if (HostActivity.menuPosition == 1)
				holder.audioThumbnail.setImageResource(R.drawable.audio);
			holder.audioThumbnail.setPadding(10, 10, 10, 10);

			// Every branch sets visibility, tick image and background, because a recycled row may
			// arrive carrying the other mode's state.
			if (Global.editMode) {
				holder.layoutShare.setVisibility(View.GONE);
				holder.layoutShare2.setVisibility(View.GONE);
				holder.checkItem.setVisibility(View.VISIBLE);
				if (audioFiles.get(position).isSelected()) {
					holder.checkItem.setBackgroundResource(R.drawable.tick);
					convertView.setBackgroundColor(Color.parseColor("#d4d5d7"));
				} else {
					holder.checkItem.setBackgroundResource(R.drawable.untick);
					convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			} else {
				holder.layoutShare.setVisibility(View.VISIBLE);
				holder.layoutShare2.setVisibility(View.VISIBLE);
				holder.checkItem.setVisibility(View.INVISIBLE);
				holder.checkItem.setBackgroundResource(R.drawable.untick);
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			// Buttons are rebuilt on every bind so their listeners capture the current position,
			// not one left from a recycled row.
			setShareButtons(holder.layoutShare, holder.layoutShare2, position);
		} catch (Exception e) {
		}
		return convertView;
	}

	// Fills the first row with up to firstRowCount app buttons, the second
	// row with the rest (at most totalApps in all) plus share and delete.
	private void setShareButtons(LinearLayout layoutShare,
			LinearLayout layoutShare2, int position) {
		try {
			try {
				// Clearing first keeps a recycled row from piling up buttons from earlier binds.
				layoutShare.removeAllViews();
				layoutShare2.removeAllViews();
			} catch (Exception e) {
				Logcat.e("ImageAdapter", "remove views : " + e.toString());
			}

			if (mSocialApps == null || mSocialApps.size() <= 0)
				return;

			int totalApps = mSocialApps.size();
			int firstIndex = 0;
			int lastIndex = 0;

			// Example with firstRowCount 3: 8 apps give firstIndex 3 and lastIndex 6, so apps 0 to
			// 2 go in row one and 3 to 5 in row two; 4 apps give 3 and 4, putting app 3 in row
			// two; 2 apps give firstIndex 2 and lastIndex 0, so row two gets only the share and
			// delete buttons.
			if (totalApps >= this.totalApps) {
				firstIndex = firstRowCount;
				lastIndex = this.totalApps;
			} else if (totalApps > firstRowCount) {
				firstIndex = firstRowCount;
				lastIndex = totalApps;
			} else if (totalApps <= firstRowCount)
				firstIndex = totalApps;

			// A null entry ends the row at that point rather than being skipped.
			for (int i = 0; i < firstIndex; i++)
				if (mSocialApps.get(i) != null) {
					addShareButton(mSocialApps.get(i), layoutShare, position);
				} else
					break;

			// The second row starts at firstRowCount, after the apps already placed in the first
			// row.
			if (lastIndex > firstRowCount)
				for (int i = firstRowCount; i < lastIndex; i++)
					if (mSocialApps.get(i) != null) {
						addShareButton(mSocialApps.get(i), layoutShare2,
								position);
					} else
						break;

			// These two are reached only when at least one social app exists, since an empty or
			// null list returns early above.
			addShareOrDeleteButton(layoutShare2, position, false);
			addShareOrDeleteButton(layoutShare2, position, true);

		} catch (Exception e) {
			Logcat.e("ImageAdapter", "Last : " + e.toString());
		}
	}

	private void addShareOrDeleteButton(LinearLayout ll, final int listPosition,
			final boolean isDelete) {

		final ImageView btn = new ImageView(context);
		// Example: a 100-pixel thumbnail gives 45-pixel square buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageDimension / 2 - 5, imageDimension / 2 - 5);
		btn.setPadding(3, 3, 3, 3);

		if (isDelete) {
			btn.setImageResource(R.drawable.ic_action_discard);
		} else
			btn.setImageResource(R.drawable.social_share);

		btn.setLayoutParams(params);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// The file comes from the position captured at bind time, read when tapped, so
					// it is whatever file sits at that index then.
					File file = new File(audioFiles.get(listPosition)
							.getLocation());

					if (isDelete) {
						deleteDialog(listPosition);
					} else {
						// No target package is set, so the system decides which app receives the
						// file, unlike the per-app buttons.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("audio/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						context.startActivity(shareIntent);
					}

				} catch (Exception e) {
					ToastMsg.show(context, "Unable to delete!", 2000, 2);
				}
			}
		});
		ll.addView(btn);
	}

	private void addShareButton(SocialApp socialApp, LinearLayout ll,
			final int listPosition) {

		ImageView btn = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageDimension / 2 - 5, imageDimension / 2 - 5);
		btn.setPadding(3, 3, 3, 3);
		btn.setImageDrawable(socialApp.getmIcon());
		// The tag carries the app so the click listener can read which package to target.
		btn.setTag(socialApp);
		btn.setLayoutParams(params);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SocialApp socialApp = (SocialApp) view.getTag();

				if (socialApp != null)
					try {
						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						// Limits the send to this app's package; if no activity there handles it,
						// startActivity throws and the error toast shows.
						shareIntent.setPackage(socialApp.getmPackageName());
						shareIntent.setType("audio/*");
						shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
								Uri.fromFile(new File(audioFiles
										.get(listPosition).getLocation())));
						context.startActivity(shareIntent);
					} catch (Exception e) {
						ToastMsg.showError(
								context,
								context.getResources().getString(
										R.string.audio_cant_share), 2000, 2);
					}
			}

		});
		ll.addView(btn);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_header, parent, false);
			holder = new HeaderViewHolder();
			holder.textHeader = (TextView) convertView
					.findViewById(R.id.text_grid_header);
			holder.viewDivider = convertView
					.findViewById(R.id.view_divider);
			holder.imageHeaderTick = (ImageView) convertView
					.findViewById(R.id.image_tick);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		try {
			if (Global.editMode) {
				holder.imageHeaderTick.setVisibility(View.VISIBLE);
				// The file's header id indexes mHeaders, so the header tick shows that group's
				// selected flag.
				if (mHeaders.get(audioFiles.get(position).getmHeaderId())
						.isSelected())
					holder.imageHeaderTick.setImageResource(R.drawable.tick);
				else
					holder.imageHeaderTick.setImageResource(R.drawable.untick);
			} else {
				holder.imageHeaderTick.setVisibility(View.INVISIBLE);
				holder.imageHeaderTick.setImageResource(R.drawable.untick);
			}

			// Example: a header named "music" with 4 items shows as MUSIC (4); the fixed English
			// locale keeps the upper-casing independent of the device language.
			holder.textHeader.setText(mHeaders
					.get(audioFiles.get(position).getmHeaderId()).getHeader()
					.toUpperCase(Locale.ENGLISH)
					+ " ("
					+ String.valueOf(mHeaders.get(
							audioFiles.get(position).getmHeaderId())
							.getNumOfItems()) + ")");
		} catch (Exception e) {
			Logcat.e(tag, "Audio Header Error : " + position + "\n" + e);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive rows with equal header ids share one sticky header.
		return audioFiles.get(position).getmHeaderId();
	}

	/**
	 * Asks for confirmation before deleting the file at the given list position; on confirm the
	 * file is deleted from storage first and only then removed from the list.
	 */
	private void deleteDialog(final int position) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder
				.setMessage(
						context.getResources().getString(
								R.string.message_delete_selected))
				.setTitle(context.getResources().getString(R.string.delete))
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							File file = new File(audioFiles.get(position)
									.getLocation());
							// If the file is already gone or is not deleted, nothing is removed
							// from the list.
							if (file.exists() && file.delete()) {
								audioFiles.remove(position);
								// Header ids and the header list are derived again from the
								// shortened list, so getHeaderView's lookups by id line up before
								// the redraw.
								HeaderItems.setHeaderIds(audioFiles);
								mHeaders = HeaderItems.getHeaders(audioFiles);
								notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
}
