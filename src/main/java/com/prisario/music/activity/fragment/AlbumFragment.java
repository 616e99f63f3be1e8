/*
 * Shows the music sets FavouriteManager returns for setId, each row with artwork, name and song
 * count. refreshData calls loadData. The sets from getDataSource reach AlbumAdapter through
 * onDataLoaded. Tapping a row saves the scroll position and opens MusicSetFragment for that set.
 * The row's menu icon opens MusicMenuDialog. The shuffle button starts the default set, or
 * requests a random next track when that set is already current.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.AlbumSortPopup;
import com.prisario.music.dialog.ArtistSortPopup;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.util.ValueCache;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecycleAdapter;
import com.prisario.music.view.recycle.RecycleAdapter.RecycleViewHolder;

import java.util.List;

/**
 * Lists the music sets for setId, which defaults to -5. Only -5 and -4 get a sort button. The
 * scroll position is kept in ValueCache across navigation.
 */
public class AlbumFragment extends BaseFragment implements View.OnClickListener {
	private MusicRecyclerView recyclerView;
	private AlbumAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Selects which sets are queried, which default artwork rows use, and which sort popup, if
	 * any, is offered.
	 */
	private int setId;

	/**
	 * The id is stored in the arguments bundle under "setId", and onCreateView reads it back.
	 */
	public static AlbumFragment newInstance(int setId) {
		AlbumFragment fragment = new AlbumFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("setId", setId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Records the adapter position and pixel top of the first visible child. Example: item 3
	 * scrolled 40px up saves position 3, offset -40. At the very top (0, 0) nothing is written, so
	 * earlier values stay.
	 */
	private void saveScrollPosition() {
		View topView = layoutManager.getChildAt(0);
		if (topView != null) {
			int lastOffset = topView.getTop();
			int lastPosition = layoutManager.getPosition(topView);
			if (lastOffset != 0 || lastPosition != 0) {
				ValueCache.put("FragmentAlbum_lastOffset", lastOffset);
				ValueCache.put("FragmentAlbum_lastPosition", lastPosition);
			}
		}
	}

	private void restoreScrollPosition() {
		Object lastPosition = ValueCache.get("FragmentAlbum_lastPosition", true);
		Object lastOffset = ValueCache.get("FragmentAlbum_lastOffset", true);
		// Scrolls only when both keys are present. Both hold Integers written by
		// saveScrollPosition.
		if (lastPosition != null && lastOffset != null) {
			layoutManager.scrollToPositionWithOffset(((Integer) lastPosition).intValue(),
					((Integer) lastOffset).intValue());
		}
	}

	@Override
	protected void onDataLoaded(Object data) {
		// A result delivered before onCreateView built the adapter is dropped.
		if (adapter != null) {
			adapter.setSets((List<MusicSet>) data);
		}
		// Runs after the sets are handed over, so the saved position refers to loaded rows.
		restoreScrollPosition();
	}

	@Override
	public void refreshData() {
		loadData();
	}

	@Override
	protected Object getDataSource() {
		return querySets();
	}

	protected List<MusicSet> querySets() {
		return FavouriteManager.getInstance().getMusicSets(setId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shuffle_all:
			MusicSet set = CoverPlaceholder.getDefaultMusicSet(activity);
			// If the default set isn't the one playing, it is started. If it is, the player is
			// asked for a random next track instead of restarting.
			if (!set.equals(MyApplication.playManager.getCurrentMusicSet())) {
				MusicPlayService.playMusicSet(activity, set, null);
			} else {
				MusicPlayService.sendAction(activity, "music_action_next_with_random");
			}
			break;
		case R.id.main_sort:
			// For other ids the button is hidden in onCreateView, so this branch does nothing for
			// them.
			if (setId == -5) {
				new AlbumSortPopup(activity).show(v);
			} else if(setId == -4){
				new ArtistSortPopup(activity).show(v);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Falls back to -5 when the bundle lacks the key, and likewise when there are no
			// arguments.
			setId = getArguments().getInt("setId", -5);
		} else {
			setId = -5;
		}
		View view = inflater.inflate(R.layout.fragment_album, null);
		recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
		adapter = new AlbumAdapter(inflater);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		layoutManager.setReverseLayout(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
		recyclerView.setAdapter(adapter);
		view.findViewById(R.id.main_shuffle_all).setOnClickListener(this);
		if(setId == -5 || setId == -4){
			// For other ids the button is removed from the layout with GONE rather than just left
			// without a listener.
			view.findViewById(R.id.main_sort).setOnClickListener(this);
		}else{
			view.findViewById(R.id.main_sort).setVisibility(View.GONE);
		}
		// Queried on every view creation, so coming back to this fragment reloads the sets.
		refreshData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also restores when the view returns with data already loaded and onDataLoaded doesn't
		// run.
		restoreScrollPosition();
	}

	private class AlbumAdapter extends RecycleAdapter {
		private LayoutInflater inflater;
		private List<MusicSet> sets;
		private String allMusicSuffix;

		public AlbumAdapter(LayoutInflater layoutInflater) {
			inflater = layoutInflater;
			// Built once with a leading space, so a row reads as the count followed by the label.
			allMusicSuffix = " " + activity.getString(R.string.des_all_music);
		}

		@Override
		public void bindItemViewHolder(RecycleViewHolder holder, int position) {
			AlbumHolder albumHolder = (AlbumHolder) holder;
			MusicSet set = sets.get(position);
			// The fallback artwork depends on setId, so the same set can show different
			// placeholders in different lists.
			MusicArtwork.showArtwork(albumHolder.albumView, set, CoverPlaceholder.getDefaultArtwork(setId));
			albumHolder.titleView.setText(set.getName());
			albumHolder.artistView.setText(set.getCount() + allMusicSuffix);
			// The holder keeps its bound set for clicks. The menu listener is attached here, but
			// the row listener is attached once in the constructor. Both reach
			// AlbumHolder.onClick.
			albumHolder.set = set;
			albumHolder.menuView.setOnClickListener(albumHolder);
		}

		@Override
		public int getDataCount() {
			// Zero rows before the first setSets, so the empty view shows until data arrives.
			return sets != null ? sets.size() : 0;
		}

		public void setSets(List<MusicSet> sets) {
			this.sets = sets;
			notifyDataSetChanged();
		}

		@Override
		public RecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		public AlbumHolder createHolder(ViewGroup container, int viewType) {
			View view = inflater.inflate(R.layout.fragment_album_list_item, null);
			AlbumHolder viewHolder = new AlbumHolder(view);
			return viewHolder;
		}
	}

	private class AlbumHolder extends RecycleViewHolder implements View.OnClickListener {
		ImageView albumView;
		ImageView menuView;
		TextView titleView;
		TextView artistView;
		MusicSet set;

		public AlbumHolder(View itemView) {
			super(itemView);
			albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
			menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
			titleView = (TextView) itemView.findViewById(R.id.music_item_title);
			artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
			this.itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Both the row and the menu icon share this listener, so the clicked view decides
			// between dialog and navigation.
			if (v == menuView) {
				MusicMenuDialog.newInstance(set).show(AlbumFragment.this.getHostFragmentManager(), null);
			} else {
				// Saved before the fragment is replaced, so restoreScrollPosition can return to
				// this place later.
				saveScrollPosition();
				((MainActivity) AlbumFragment.this.activity).showFragment(MusicSetFragment.newInstance(set), true);
			}
		}

	}
}
