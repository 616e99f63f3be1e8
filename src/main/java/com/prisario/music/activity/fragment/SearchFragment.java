/*
 * Searches the songs of a default music set: the whole list is loaded, then filtered in memory as
 * the user types. Each text change trims and lowercases the query, and SearchAdapter keeps the
 * songs whose title or artist contains it. The cancel button shows only while a non-empty filter
 * is active. Tapping a row hides the keyboard and plays that song within the same set, and the row
 * menu opens SongMenuDialog for it.
 */
package com.prisario.music.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.SongMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecycleAdapter;
import com.prisario.music.view.recycle.RecycleAdapter.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

	private SearchAdapter adapter;
	/**
	 * Set once at construction and used for loading, for playback and for the song menu, so every
	 * part of the screen works on the same set.
	 */
	private MusicSet playlist;
	private EditText searchEdit;
	private MusicRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private View cancelButton;
	InputMethodManager inputMethodManager;

	public SearchFragment() {
		playlist = CoverPlaceholder.getDefaultMusicSet(MyApplication.instance);
	}

	@Override
	protected void onDataLoaded(Object object) {
		// setSongs reapplies the current filter, so text typed before the load finishes still
		// narrows the new list.
		adapter.setSongs((List<Music>) object);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void refreshData() {
		loadData();
	}

	@Override
	protected Object getDataSource() {
		return FavouriteManager.getInstance().getMusicList(playlist);
	}

	@Override
	public void onMusicChanged(Music music) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_search_back:
				onBackPressed();
				break;
			case R.id.main_search_cancel:
				// Clearing the text fires onTextChanged, which resets the filter and hides this
				// button again.
				searchEdit.setText("");
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View layout = inflater.inflate(R.layout.fragment_search, null);
		cancelButton = layout.findViewById(R.id.main_search_cancel);
		cancelButton.setOnClickListener(this);
		layout.findViewById(R.id.main_search_back).setOnClickListener(this);
		recyclerView = (MusicRecyclerView) layout.findViewById(R.id.recyclerview);
		recyclerView.setEmptyView(layout.findViewById(R.id.layout_list_empty));
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		layoutManager.setReverseLayout(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new SearchAdapter(inflater);
		recyclerView.setAdapter(adapter);
		searchEdit = (EditText) layout.findViewById(R.id.main_search_edittext);
		searchEdit.addTextChangedListener(this);

		refreshData();
		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden only when a focused view with a window token exists, because
		// hideSoftInputFromWindow needs that token.
		if (inputMethodManager.isActive() && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		if (text == null) {
			adapter.filter(null);
		} else {
			// For example, "  Love " becomes "love". A query made only of spaces becomes empty,
			// and the full list is shown.
			String query = text.toString().trim().toLowerCase();
			adapter.filter(query);
		}
	}

	private class SearchAdapter extends RecycleAdapter {

		private LayoutInflater inflater;
		/**
		 * allSongs holds the loaded list and filteredSongs the rows on screen. Binding and
		 * getDataCount read only filteredSongs.
		 */
		private final List<Music> allSongs = new ArrayList<Music>();
		private final List<Music> filteredSongs = new ArrayList<Music>();
		/**
		 * Remembered so that setSongs can apply the same filter to newly loaded songs.
		 */
		private String filterText;

		public SearchAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public void bindItemViewHolder(RecycleViewHolder viewHolder, int position) {
			SearchItemHolder holder = (SearchItemHolder) viewHolder;
			Music song = filteredSongs.get(position);
			MusicArtwork.showArtwork(holder.coverView, song, CoverPlaceholder.getDefaultArtwork(-1));
			holder.titleView.setText(song.getTitle());
			holder.artistView.setText(song.getArtist());
			holder.song = song;
		}

		public void setSongs(List<Music> songs) {
			allSongs.clear();
			allSongs.addAll(songs);
			filter(filterText);
		}

		public void filter(String filter) {
			filterText = filter;
			filteredSongs.clear();
			// A null or empty filter shows every song and hides the cancel button.
			if (TextUtils.isEmpty(filterText)) {
				cancelButton.setVisibility(View.GONE);
				filteredSongs.addAll(allSongs);
			} else {
				cancelButton.setVisibility(View.VISIBLE);
				for (Music song : allSongs) {
					// The match is a case-insensitive substring test against title or artist. For
					// example, "ove" matches the title "Love Song".
					if ((song.getTitle().toLowerCase().contains(filterText) || song.getArtist().toLowerCase().contains(filterText))) {
						filteredSongs.add(song);
					}
				}
			}
			notifyDataSetChanged();
		}

		public SearchItemHolder createHolder(ViewGroup parent, int type) {
			View view = inflater.inflate(R.layout.fragment_music_list_item, null);
			return new SearchItemHolder(view);
		}

		@Override
		public RecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public int getDataCount() {
			return filteredSongs == null ? 0 : filteredSongs.size();
		}

	}

	private class SearchItemHolder extends RecycleViewHolder implements View.OnClickListener {

		ImageView coverView;
		ImageView menuView;
		TextView titleView;
		TextView artistView;

		Music song;

		public SearchItemHolder(View itemView) {
			super(itemView);
			coverView = (ImageView) itemView.findViewById(R.id.music_item_album);
			menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
			titleView = (TextView) itemView.findViewById(R.id.music_item_title);
			artistView = (TextView) itemView.findViewById(R.id.music_item_artist);

			menuView.setOnClickListener(this);
			this.itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == menuView) {
				SongMenuDialog.newInstance(song, playlist).show(getHostFragmentManager(), null);
			} else {
				// The keyboard is closed before playback starts from this song within playlist.
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				MusicPlayService.playMusicSet(activity, playlist, song);
			}
		}
	}

}
