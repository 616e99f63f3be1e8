/*
 * Builds the playlists screen: a header with three fixed banners (recent play, recent add and
 * favourites) and a main banner with an add button, above a draggable list of the user's
 * playlists. refreshData calls loadData. getDataSource builds a PlaylistHeaderData snapshot from
 * FavouriteManager, and onDataLoaded writes its counts into the banners and its playlists into
 * AlbumAdapter. Before the screen opens a MusicListFragment, saveScrollPosition stores the first
 * visible row and its pixel offset in ValueCache. restoreScrollPosition reapplies them after every
 * load, so coming back keeps the scroll place. Dragging a playlist swaps it in the adapter and
 * saves the new 1-based order through a background task.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.dialog.CreatePlaylistDialog;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.util.ValueCache;
import com.prisario.music.view.recycle.DragTouchCallback;
import com.prisario.music.view.recycle.ItemTouchHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.OnItemMoveListener;
import com.prisario.music.view.recycle.RecycleAdapter;
import com.prisario.music.view.recycle.RecycleAdapter.RecycleViewHolder;
import com.prisario.music.widget.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements View.OnClickListener {

	public static PlaylistFragment newInstance() {
		PlaylistFragment fragment = new PlaylistFragment();

		return fragment;
	}

	private AlbumAdapter adapter;
	private LinearLayoutManager layoutManager;
	private String allMusicText;

	/**
	 * Header views, created in onCreateView from the header layout that is added to the adapter.
	 */
	private View playBanner, addBanner, favouriteBanner, mainBanner;
	private ImageView playMenu, addMenu, favouriteMenu, mainAddButton;
	private TextView playArtistText, addArtistText, favouriteArtistText, mainArtistText;

	/**
	 * Carries the three banner counts and the playlist list from getDataSource to onDataLoaded,
	 * which casts the loaded object back to this type.
	 */
	private static final class PlaylistHeaderData {
		int recentAddCount;
		int recentPlayCount;
		int favouriteCount;
		ArrayList<MusicSet> albums;
	}

	/**
	 * Records the adapter position of the first attached child and its top edge in pixels. For
	 * example, row 4 scrolled 30 px above the top stores position 4 and offset -30.
	 */
	private void saveScrollPosition() {
		View view = layoutManager.getChildAt(0);
		if (view != null) {
			int top = view.getTop(); // get top edge y
			int position = layoutManager.getPosition(view); // get which position
			// At the very top (position 0, offset 0) nothing is written.
			if (top != 0 || position != 0) {
				ValueCache.put("FragmentPlaylist_lastOffset", top);
				ValueCache.put("FragmentPlaylist_lastPosition", position);
			}
		}
	}

	@Override
	public void onMusicChanged(Music music) {
		super.onMusicChanged(music);
		// Re-reads the count 500 ms later, using the same argument that createHeaderData uses for
		// recentPlayCount. The null check is repeated when the Runnable runs.
		if (playArtistText != null) {
			playArtistText.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (playArtistText != null) {
						playArtistText.setText(FavouriteManager.getInstance().getMusicCount(-2) + allMusicText);
					}
				}
			}, 500);
		}
	}

	@Override
	protected void onDataLoaded(Object object) {
		PlaylistHeaderData data = (PlaylistHeaderData) object;
		// The header views exist only after onCreateView, and the adapter is created there, so a
		// null adapter skips all text updates.
		if (adapter != null) {
			addArtistText.setText(data.recentAddCount + allMusicText);
			playArtistText.setText(data.recentPlayCount + allMusicText);
			favouriteArtistText.setText(data.favouriteCount + allMusicText);
			adapter.setAlbums(data.albums);
			// getDataCount counts only playlists, not the header row.
			mainArtistText.setText(" ( " + adapter.getDataCount() + " )");
		}
		restoreScrollPosition();
	}

	@Override
	public void refreshData() {
		loadData();
	}

	@Override
	protected Object getDataSource() {
		return createHeaderData();
	}

	protected PlaylistHeaderData createHeaderData() {
		PlaylistHeaderData data = new PlaylistHeaderData();
		data.recentAddCount = FavouriteManager.getInstance().getMusicCount(-3);
		data.recentPlayCount = FavouriteManager.getInstance().getMusicCount(-2);
		data.favouriteCount = FavouriteManager.getInstance().getMusicCount(1);
		data.albums = FavouriteManager.getInstance().getPlaylists(false);
		return data;
	}

	protected void restoreScrollPosition() {
		// Both keys must be present. They hold the Integers written by saveScrollPosition, and
		// scrollToPositionWithOffset puts that row back at that pixel offset.
		Object position = ValueCache.get("FragmentPlaylist_lastPosition", true);
		Object offset = ValueCache.get("FragmentPlaylist_lastOffset", true);
		if (position != null && offset != null) {
			int positionValue = (Integer) position;
			int offsetValue = (Integer) offset;
			layoutManager.scrollToPositionWithOffset(positionValue, offsetValue);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.music_back:
				onBackPressed();
				break;
			case R.id.list_recent_play_banner:
				// Each banner and playlist row saves the scroll place before opening its list, so
				// the next load can restore it.
				saveScrollPosition();
				((MainActivity) activity).showFragment(MusicListFragment.newInstance(CoverPlaceholder.getRecentPlaySet(activity)), true);
				break;
			case R.id.list_recent_play_menu:
				MusicMenuDialog.newInstance(CoverPlaceholder.getRecentPlaySet(activity)).show(getHostFragmentManager(), null);
				break;
			case R.id.list_recent_add_banner:
				saveScrollPosition();
				((MainActivity) activity).showFragment(MusicListFragment.newInstance(CoverPlaceholder.getRecentAddSet(activity)), true);
				break;
			case R.id.list_recent_add_menu:
				MusicMenuDialog.newInstance(CoverPlaceholder.getRecentAddSet(activity)).show(getHostFragmentManager(), null);
				break;
			case R.id.list_favourite_banner:
				saveScrollPosition();
				((MainActivity) activity).showFragment(MusicListFragment.newInstance(CoverPlaceholder.getFavouriteSet(activity)), true);
				break;
			case R.id.list_favourite_menu:
				MusicMenuDialog.newInstance(CoverPlaceholder.getFavouriteSet(activity)).show(getHostFragmentManager(), null);
				break;
			case R.id.main_playlist_add:
				// Opens the create-playlist dialog with the fixed argument 0; the queue screen
				// passes 2 to the same factory.
				CreatePlaylistDialog.newInstance(null, null, 0).show(getHostFragmentManager(), null);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		allMusicText = " " + activity.getString(R.string.des_all_music);
		View layout = inflater.inflate(R.layout.fragment_playlist, null);
		View headerView = inflater.inflate(R.layout.fragment_playlist_header, null);

		playBanner = headerView.findViewById(R.id.list_recent_play_banner);
		playArtistText = (TextView) playBanner.findViewById(R.id.list_recent_play_artist);
		playMenu = (ImageView) playBanner.findViewById(R.id.list_recent_play_menu);
		playMenu.setOnClickListener(this);
		playBanner.setOnClickListener(this);

		addBanner = headerView.findViewById(R.id.list_recent_add_banner);
		addArtistText = (TextView) addBanner.findViewById(R.id.list_recent_add_artist);
		addMenu = (ImageView) addBanner.findViewById(R.id.list_recent_add_menu);
		addMenu.setOnClickListener(this);
		addBanner.setOnClickListener(this);

		favouriteBanner = headerView.findViewById(R.id.list_favourite_banner);
		favouriteArtistText = (TextView) favouriteBanner.findViewById(R.id.list_favourite_artist);
		favouriteMenu = (ImageView) favouriteBanner.findViewById(R.id.list_favourite_menu);
		favouriteMenu.setOnClickListener(this);
		favouriteBanner.setOnClickListener(this);

		mainBanner = headerView.findViewById(R.id.main_list_banner);
		mainArtistText = (TextView) mainBanner.findViewById(R.id.main_list_artist);
		mainAddButton = (ImageView) mainBanner.findViewById(R.id.main_playlist_add);
		mainAddButton.setOnClickListener(this);

		MusicRecyclerView recyclerView = (MusicRecyclerView) layout.findViewById(R.id.recyclerview);
		adapter = new AlbumAdapter(inflater);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		layoutManager.setReverseLayout(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter.addHeaderView(headerView);

		recyclerView.setAdapter(adapter);
		// the header at position 0 can not be dragged
		new ItemTouchHelper(new DragTouchCallback(new DragTouchCallback.DragFilter() {

			@Override
			public boolean isDraggable(int position) {
				return position > 0;
			}
		})).attachToRecyclerView(recyclerView);

		refreshData();
		// The guide shows once: the setting is cleared before MainActivity.showGuide is called.
		if (AppSettings.getInstance().isShowGuide()) {
			AppSettings.getInstance().setShowGuide(false);
			((MainActivity) activity).showGuide();
		}

		return layout;
	}

	private class AlbumAdapter extends RecycleAdapter implements OnItemMoveListener {

		private LayoutInflater inflater;
		private List<MusicSet> albums;

		public AlbumAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public void setAlbums(List<MusicSet> albums) {
			this.albums = albums;
			notifyDataSetChanged();
		}

		@Override
		public void onItemMove(int from, int to) {
			// Positions from the drag include the header row at 0, so both are shifted down by
			// one. For example, dragging adapter row 3 onto row 1 swaps albums 2 and 0.
			from--;
			to--;
			if (albums != null && from < getDataCount() && to < getDataCount()) {
				Collections.swap(albums, from, to);
				// The background task gets its own list, so later swaps of albums do not reorder
				// the list it saves. The MusicSet objects themselves are shared between the two
				// lists.
				final List<MusicSet> copy = new ArrayList<MusicSet>(albums);
				for (int i = 0; i < copy.size(); i++) {
					// Sort indexes are 1-based in the new order. For example, three playlists get
					// 1, 2 and 3 from top to bottom.
					copy.get(i).setSortIndex(i + 1);
				}
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						FavouriteManager.getInstance().updatePlaylistOrder(copy);
					}
				});
			}
		}

		@Override
		public void bindItemViewHolder(RecycleViewHolder viewHolder, int position) {
			AlbumItemHolder holder = (AlbumItemHolder) viewHolder;
			MusicSet album = albums.get(position);
			holder.album = album;
			MusicArtwork.showArtwork(holder.coverView, album, CoverPlaceholder.getDefaultArtwork(2));
			holder.titleView.setText(album.getName());
			// The same allMusicText suffix used on the banners follows each playlist's song count.
			holder.artistView.setText(album.getCount() + allMusicText);
		}

		public AlbumItemHolder createHolder(ViewGroup parent, int type) {
			View view = inflater.inflate(R.layout.fragment_album_list_item, null);
			return new AlbumItemHolder(view);
		}

		@Override
		public RecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public int getDataCount() {
			return albums == null ? 0 : albums.size();
		}

	}

	private class AlbumItemHolder extends RecycleViewHolder implements View.OnClickListener, ItemTouchHolder {

		ImageView coverView;
		ImageView menuView;
		TextView titleView;
		TextView artistView;

		MusicSet album;

		public AlbumItemHolder(View itemView) {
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
				MusicMenuDialog.newInstance(album).show(getHostFragmentManager(), null);
			} else {
				saveScrollPosition();
				((MainActivity) activity).showFragment(MusicListFragment.newInstance(album), true);
			}
		}

		@Override
		public void onItemSelected() {
			// Highlights the row while it is being dragged; onItemClear puts the normal selector
			// background back when the drag ends.
			itemView.setBackgroundColor(0xcccccccc);
		}

		@Override
		public void onItemClear() {
			itemView.setBackgroundResource(R.drawable.simple_button_selector);
		}
	}
}
