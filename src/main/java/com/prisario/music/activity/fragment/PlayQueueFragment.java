/*
 * Shows the player's current queue as a list whose header reads "title(position/count)", and lets
 * the user reorder it by dragging. refreshData copies the queue from getPlayQueue() into
 * QueueAdapter, and onMusicChanged re-binds the rows and updates the header. A drag begins only
 * from a row's handle, through the shared touchHelper. The adapter then swaps its list and asks
 * MusicPlayService to move the same item, so the queue shown and the service queue stay in step.
 * onCreateView must run first, because the other methods use adapter and nowPlayingText, which it
 * sets.
 */
package com.prisario.music.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.dialog.CreatePlaylistDialog;
import com.prisario.music.dialog.PlayQueueMenuDialog;
import com.prisario.music.dialog.PlaylistDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.recycle.DragTouchCallback;
import com.prisario.music.view.recycle.ItemTouchHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.OnItemMoveListener;
import com.lb.library.ScreenUtils;
import com.lb.library.TimeUtils;

import java.util.Collections;
import java.util.List;

public class PlayQueueFragment extends BaseFragment implements View.OnClickListener {

	private QueueAdapter adapter;
	/**
	 * Shared with every QueueItemHolder so that a touch on a row's handle can start a drag.
	 */
	private ItemTouchHelper touchHelper;
	private View emptyView;

	private TextView nowPlayingText;
	/**
	 * Header prefix, loaded in onCreateView; each header update appends "(position/count)" to it.
	 */
	private String title;
	
	@Override
	public void onMusicChanged(Music music) {
		if (music != null) {
			adapter.notifyDataSetChanged();
			int count = adapter.getItemCount();
			// The header position is 1-based. For example, playing index 2 in a 5-song queue shows
			// "(3/5)". An empty queue shows "(0/0)" without reading the playing index.
			int position = count == 0 ? 0 : getPlayQueue().getPlayingIndex() + 1;
			nowPlayingText.setText(title + "(" + position + "/" + count + ")");
		}
	}
	
	@Override
	public void refreshData() {
		// The adapter keeps the list reference it is given, and onItemMove swaps entries in that
		// same list.
		adapter.setSongs(getPlayQueue().getMusicList());
		int count = adapter.getItemCount();
		int position = count == 0 ? 0 : getPlayQueue().getPlayingIndex() + 1;
		nowPlayingText.setText(title + "(" + position + "/" + count + ")");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.music_play_back:
				activity.onBackPressed();
				break;
			case R.id.music_play_save:
				// The save button opens the create-playlist dialog and the clear button opens the
				// playlist dialog, each with the fixed argument passed here.
				CreatePlaylistDialog.newInstance(null, null, 2).show(getHostFragmentManager(), null);
				break;
			case R.id.music_play_clear:
				PlaylistDialog.newInstance(3).show(getHostFragmentManager(), null);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_play_extra, null);

		emptyView = layout.findViewById(R.id.layout_list_empty);

		title = activity.getString(R.string.now_playing);
		nowPlayingText = (TextView) layout.findViewById(R.id.music_play_now_playing);

		layout.findViewById(R.id.music_play_clear).setOnClickListener(this);
		layout.findViewById(R.id.music_play_save).setOnClickListener(this);
		layout.findViewById(R.id.music_play_back).setOnClickListener(this);

		MusicRecyclerView recyclerView = (MusicRecyclerView) layout.findViewById(R.id.recyclerview);
		recyclerView.setEmptyView(emptyView);
		adapter = new QueueAdapter(inflater);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		layoutManager.setReverseLayout(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		// Long-press dragging is turned off, so a drag only starts when QueueItemHolder.onTouch
		// gets ACTION_DOWN on a handle.
		DragTouchCallback callback = new DragTouchCallback(null);
		callback.setLongPressDragEnabled(false);
		touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(recyclerView);
		// Needs adapter and nowPlayingText, which are set above, so it must stay after them.
		refreshData();
		return layout;
	}

	private class QueueAdapter extends RecyclerView.Adapter implements OnItemMoveListener {

		private List<Music> songs;
		private LayoutInflater inflater;
		/**
		 * playingColor marks the row at the playing index, and normalColor is used for every other
		 * row. onItemClear also reads both to restore a row after a drag.
		 */
		private int playingColor;
		private int normalColor;
		private int spanCount;

		public QueueAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			playingColor = 0x403da6f9;
			normalColor = Color.TRANSPARENT;
			// 1 in landscape and 2 otherwise. getItemViewType returns this value for every row,
			// and createHolder ignores the type, so all rows share one layout.
			spanCount = ScreenUtils.isLandscape(activity) ? 1 : 2;
		}

		@Override
		public int getItemCount() {
			return songs != null ? songs.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			return spanCount;
		}

		public void setSongs(List<Music> songs) {
			this.songs = songs;
			notifyDataSetChanged();
		}

		@Override
		public void onItemMove(int from, int to) {
			// Both indices are checked against the current size before the swap. The service is
			// then told about the same move so its queue matches the adapter's order.
			if (songs != null && from < getItemCount() && to < getItemCount()) {
				Collections.swap(songs, from, to);
				MusicPlayService.moveQueueItem(activity, from, to);
				// The playing song may have moved, so its 1-based position is found again by
				// identity. For example, dragging the playing song from 0 to 3 in 6 songs shows
				// "(4/6)". If the song is not found, indexOf gives -1 and the header shows 0.
				nowPlayingText.setText(title + "(" + (songs.indexOf(getPlayQueue().getCurrentMusic()) + 1) + "/" + adapter.getItemCount() + ")");
			}
		}

		public void bindHolder(QueueItemHolder holder, int position) {
			Music song = songs.get(position);
			holder.song = song;
			holder.titleView.setText(song.getTitle());
			holder.extraView.setText(song.getArtist());
			holder.timeView.setText(TimeUtils.formatDuration(song.getDuration()));
			// Only the row whose position equals the service's playing index gets the highlight,
			// and recycled views get the normal color back.
			if (position == getPlayQueue().getPlayingIndex()) {
				holder.itemView.setBackgroundColor(playingColor);
			} else {
				holder.itemView.setBackgroundColor(normalColor);
			}
		}

		public QueueItemHolder createHolder(ViewGroup parent, int type) {
			View view = inflater.inflate(R.layout.music_play_fragment_list_item, parent, false);
			return new QueueItemHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			bindHolder((QueueItemHolder) viewHolder, position);
		}

	}

	private class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemTouchHolder {

		ImageView dragHandle;
		ImageView menuButton;
		TextView titleView;
		TextView extraView;
		TextView timeView;

		Music song;

		public QueueItemHolder(View itemView) {
			super(itemView);
			dragHandle = (ImageView) itemView.findViewById(R.id.music_item_drag);
			menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
			titleView = (TextView) itemView.findViewById(R.id.music_item_title);
			extraView = (TextView) itemView.findViewById(R.id.music_item_extra);
			timeView = (TextView) itemView.findViewById(R.id.music_item_time);
			this.itemView.setOnClickListener(this);
			menuButton.setOnClickListener(this);
			dragHandle.setOnTouchListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == menuButton) {
				PlayQueueMenuDialog.newInstance(song).show(getHostFragmentManager(), null);
			} else {
				// getAdapterPosition is read at click time, so the index is still right after a
				// row has been dragged to a new place.
				MusicPlayService.playQueueIndex(activity, getAdapterPosition());
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// dragging starts from the handle
				touchHelper.startDrag(this);
				// Consuming the down event keeps the row's own click from firing while the drag
				// begins.
				return true;
			}
			return false;
		}

		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(0x80cccccc);
		}

		@Override
		public void onItemClear() {
			// After a drag ends, the row's color is set again from its new adapter position,
			// compared with the playing index.
			itemView.setBackgroundColor(getAdapterPosition() == getPlayQueue().getPlayingIndex() ? adapter.playingColor : adapter.normalColor);
		}

	}

}
