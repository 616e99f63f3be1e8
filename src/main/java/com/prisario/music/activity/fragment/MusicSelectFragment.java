/*
 * Lets the user pick songs from the full list (id -1) to add to one music set. existingSongs holds
 * the set's current songs, whose marks are shown disabled. selectedSongs holds the new picks,
 * changed by row taps and by select-all. The adapter, the holders and refreshSelection all read
 * both lists. Saving writes the picks through FavouriteManager on a background thread behind a
 * loading dialog, then goes back on the UI thread. The selection is put into ValueCache in
 * onSaveInstanceState and read back when the view is recreated.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.common.LoadingDialog;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.util.ValueCache;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MusicSelectFragment extends BaseFragment implements View.OnClickListener {
	private MusicRecyclerView recyclerView;
	private ImageView selectAllView;
	private TextView tipView;
	private TextView saveView;
	private SongAdapter songAdapter;
	/**
	 * Picks only, with no song from existingSongs: taps on disabled marks return early, and
	 * select-all removes existing songs.
	 */
	private final ArrayList<Music> selectedSongs = new ArrayList<>();
	/**
	 * Songs already in the set. They are requeried on each refresh and compared by equals in
	 * contains and removeAll.
	 */
	private final ArrayList<Music> existingSongs = new ArrayList<>();
	private MusicSet set;

	public static MusicSelectFragment newInstance(MusicSet set) {
		MusicSelectFragment fragment = new MusicSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("set", set);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void showLoading() {
		LoadingDialog.show(activity);
	}

	private void hideLoading() {
		LoadingDialog.dismiss();
	}

	/**
	 * Runs the write off the UI thread. With nothing selected nothing is written, but the dialog
	 * is still hidden and the screen still goes back.
	 */
	private void saveSelection() {
		showLoading();
		new Thread() {
			@Override
			public void run() {
				if (!selectedSongs.isEmpty()) {
					FavouriteManager.getInstance().addMusicToSet(selectedSongs, set);
					// For the set with id 1 the current track is also refreshed before listeners
					// are notified.
					if (set.getId() == 1) {
						MusicPlayService.refreshCurrentMusic(activity, null);
					}
					MusicPlayService.notifyMusicChanged(activity);
				}
				// Dismissing the dialog and navigating touch views, so they are posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						activity.onBackPressed();
					}
				});
			}
		}.start();
	}

	private void refreshSelection() {
		// Lit only when every row is selected or existing and at least one is selected. Example:
		// 10 songs, 3 existing, 7 selected gives lit; 6 selected doesn't. If all 10 already exist,
		// it stays unlit.
		selectAllView.setSelected(!selectedSongs.isEmpty()
				&& selectedSongs.size() + existingSongs.size() == songAdapter.getItemCount());
		// The select_musics string is formatted with the number of picks.
		tipView.setText(getString(R.string.select_musics, selectedSongs.size()));
	}

	@Override
	public void refreshData() {
		// Drops any picks, then requeries both the set's songs and the full list.
		selectedSongs.clear();
		existingSongs.clear();
		existingSongs.addAll(FavouriteManager.getInstance().getMusicList(set));
		songAdapter.setSongs(FavouriteManager.getInstance().getMusicList(-1));
		refreshSelection();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_back:
			onBackPressed();
			break;
		case R.id.main_search:
			((MainActivity) activity).showFragment(new SearchFragment(), true);
			break;
		case R.id.main_more:
			((MainActivity) activity).showMoreMenu();
			break;
		case R.id.main_info_selectall:
			// Switching on selects every listed song minus those already in the set. Switching off
			// leaves the selection empty.
			v.setSelected(!v.isSelected());
			selectedSongs.clear();
			if (v.isSelected()) {
				selectedSongs.addAll(songAdapter.songs);
				selectedSongs.removeAll(existingSongs);
			}
			// Rebinding all rows makes each mark match the new selection.
			songAdapter.notifyDataSetChanged();
			refreshSelection();
			break;
		case R.id.main_info_save:
			saveSelection();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			set = (MusicSet) bundle.getSerializable("set");
		}
		if (set == null) {
			// Without a set in the arguments, a set with id -1 is used.
			set = new MusicSet(-1);
		}

		View view = inflater.inflate(R.layout.fragment_add_to_list, null);
		recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false);
		layoutManager.setReverseLayout(false);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		songAdapter = new SongAdapter(inflater);
		recyclerView.setAdapter(songAdapter);

		tipView = (TextView) view.findViewById(R.id.main_info_tip);
		selectAllView = (ImageView) view.findViewById(R.id.main_info_selectall);
		selectAllView.setOnClickListener(this);

		saveView = (TextView) view.findViewById(R.id.main_info_save);
		saveView.setOnClickListener(this);

		((TextView) view.findViewById(R.id.main_title)).setText(activity.getString(R.string.add_to) + " "
				+ set.getName());
		view.findViewById(R.id.main_search).setOnClickListener(this);
		view.findViewById(R.id.main_more).setOnClickListener(this);
		view.findViewById(R.id.main_back).setOnClickListener(this);
		// On recreation, the selection is read back from ValueCache under the key written in
		// onSaveInstanceState. The set's songs and the song list are queried again.
		if (savedInstanceState != null) {
			selectedSongs.clear();
			// The true argument is the same one AlbumFragment passes when reading its scroll
			// position from ValueCache.
			selectedSongs.addAll((ArrayList<Music>) ValueCache.get("FragmentAddToList_select",
					true));
			existingSongs.clear();
			existingSongs.addAll(FavouriteManager.getInstance().getMusicList(set));
			songAdapter.setSongs(FavouriteManager.getInstance().getMusicList(-1));
			refreshSelection();
		} else
			refreshData();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Dismisses a loading dialog that is still open, for example during a save, once the view
		// goes away.
		hideLoading();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written on every state save. onCreateView reads it back when savedInstanceState is
		// non-null.
		ValueCache.put("FragmentAddToList_select", selectedSongs);
	}

	private class SongAdapter extends RecyclerView.Adapter {
		private LayoutInflater inflater;
		private List<Music> songs;

		public SongAdapter(LayoutInflater layoutInflater) {
			inflater = layoutInflater;
		}

		@Override
		public int getItemCount() {
			// Zero before setSongs, so the empty view shows until the list is loaded.
			return songs != null ? songs.size() : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((SongHolder) holder, position);
		}

		public void bindHolder(SongHolder holder, int position) {
			Music music = songs.get(position);
			MusicArtwork.showArtwork(holder.albumView, music, CoverPlaceholder.getDefaultArtwork(-1));
			holder.titleView.setText(music.getTitle());
			holder.artistView.setText(music.getArtist());
			holder.song = music;
			// Existing songs get a disabled, unlit mark. Other songs are lit when selectedSongs
			// contains an equal entry.
			if (existingSongs.contains(music)) {
				holder.menuView.setEnabled(false);
				holder.menuView.setSelected(false);
			} else {
				holder.menuView.setEnabled(true);
				holder.menuView.setSelected(selectedSongs.contains(music));
			}
		}

		public void setSongs(List<Music> songs) {
			this.songs = songs;
			notifyDataSetChanged();
		}

		public SongHolder createHolder(ViewGroup container, int viewType) {
			View view = inflater.inflate(R.layout.fragment_add_to_list_item, null);
			SongHolder viewHolder = new SongHolder(view);
			return viewHolder;
		}
	}

	private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView albumView;
		ImageView menuView;
		TextView titleView;
		TextView artistView;
		Music song;

		public SongHolder(View itemView) {
			super(itemView);
			albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
			menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
			titleView = (TextView) itemView.findViewById(R.id.music_item_title);
			artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
			// The whole row toggles the mark, so taps anywhere on it select or deselect the song.
			this.itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Mirrors the toggled mark into selectedSongs; remove drops one equal entry. A song
			// already in the set has its mark disabled and can't be picked.
			if (!menuView.isEnabled()) {
				return;
			}
			menuView.setSelected(!menuView.isSelected());
			if (menuView.isSelected()) {
				selectedSongs.add(song);
			} else {
				selectedSongs.remove(song);
			}
			// Keeps the select-all mark and the count text in step after each single toggle.
			refreshSelection();
		}
	}

}
