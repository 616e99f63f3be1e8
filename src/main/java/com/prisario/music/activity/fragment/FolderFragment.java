/*
 * Lists music folders as rows in a recycler view and lets the user open, manage or shuffle them.
 * getDataSource returns the folder sets from FavouriteManager, and onDataLoaded hands the loaded
 * list to FolderAdapter, which rebinds every row. Each FolderViewHolder keeps the MusicSet it was
 * last bound to, so its clicks act on that set: the row opens a MusicListFragment and the menu
 * icon opens a MusicMenuDialog. The shuffle button works on the default set from CoverPlaceholder
 * instead of on any folder.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecycleAdapter;
import com.prisario.music.view.recycle.RecycleAdapter.RecycleViewHolder;

import java.io.File;
import java.util.List;

/**
 * 文件夹界面
 *
 */
public class FolderFragment extends BaseFragment implements OnClickListener {

	private MusicRecyclerView recyclerView;
	private FolderAdapter adapter;

	public static FolderFragment newInstance() {
		return new FolderFragment();
	}
	
	/**
	 * The object is cast back to the List<MusicSet> that getDataSource produced; the null check
	 * skips the update if the adapter has not been created yet.
	 */
	@Override
	protected void onDataLoaded(Object data) {
		if (adapter != null) {
			adapter.setFolders((List<MusicSet>) data);
		}
	}

	@Override
	public void refreshData() {
		loadData();
	}

	@Override
	protected Object getDataSource() {
		return queryFolders();
	}

	/**
	 * Passes -6 to FavouriteManager; the same value picks the row placeholder artwork in
	 * bindItemViewHolder.
	 */
	protected List<MusicSet> queryFolders() {
		return FavouriteManager.getInstance().getMusicSets(-6);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shuffle_all: // 全部歌曲随机播放
			MusicSet set = CoverPlaceholder.getDefaultMusicSet(activity);
			// If the default set is not the one playing, it starts playing; if it already is, a
			// random next track is requested instead of restarting the set.
			if (!set.equals(MyApplication.playManager.getCurrentMusicSet())) {
				MusicPlayService.playMusicSet(activity, set, null);
			} else {
				MusicPlayService.sendAction(activity, "music_action_next_with_random");
			}
			break;
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_folder, null);
		recyclerView = (MusicRecyclerView)view.findViewById(R.id.recyclerview);
		recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
		LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		manager.setReverseLayout(false);
		recyclerView.setLayoutManager(manager);
		recyclerView.setHasFixedSize(true);
		// The adapter is attached before refreshData so that loaded folders have somewhere to go.
		adapter = new FolderAdapter(inflater);
		recyclerView.setAdapter(adapter);
		view.findViewById(R.id.main_shuffle_all).setOnClickListener(this);
		refreshData();
		return view;
	}

	/**
	 * 文件夹的ViewHolder
	 *
	 */
	private class FolderViewHolder extends RecycleViewHolder implements OnClickListener {
		ImageView albumImage;
		ImageView menuButton;
		TextView titleText;
		TextView artistText;
		TextView pathText;
		MusicSet folder;

		public FolderViewHolder(View view) {
			super(view);
			albumImage = (ImageView) view.findViewById(R.id.music_item_album);
			menuButton = (ImageView) view.findViewById(R.id.music_item_menu);
			titleText = (TextView) view.findViewById(R.id.music_item_title);
			artistText = (TextView) view.findViewById(R.id.music_item_artist);
			pathText = (TextView)view.findViewById(R.id.music_item_des);
			menuButton.setOnClickListener(this);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The holder is the listener for both the menu icon and the whole row, so the clicked
			// view decides between the dialog and opening the folder's song list.
			if (v == menuButton) {
				MusicMenuDialog.newInstance(folder).show(getHostFragmentManager(), null);
			} else {
				((MainActivity) activity).showFragment(MusicListFragment.newInstance(folder), true);
			}
		}
	}

	/**
	 * 文件夹的Adapter
	 *
	 */
	private class FolderAdapter extends RecycleAdapter {
		
		private List<MusicSet> folders;
		private LayoutInflater inflater;
		private String allMusicSuffix;
		
		public FolderAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			// Built once with a leading space so each row only appends it to the count.
			allMusicSuffix = " " + activity.getString(R.string.des_all_music);
		}

		@Override
		public int getDataCount() {
			// Before the first load the list is null, so the recycler shows zero rows and its
			// empty view.
			return folders != null ? folders.size() : 0;
		}

		@Override
		public void bindItemViewHolder(RecycleViewHolder viewHolder, int position) {
			FolderViewHolder holder = (FolderViewHolder) viewHolder;
			MusicSet item = folders.get(position);
			MusicArtwork.showArtwork(holder.albumImage, item, CoverPlaceholder.getDefaultArtwork(-6));
			// The set's name is treated as a file path: for "/sdcard/Music/Rock" the title becomes
			// "Rock" and the path line "/sdcard/Music".
			File file = new File(item.getName());
			holder.titleText.setText(file.getName());
			// For a folder with 12 songs this shows "12" followed by the space and the
			// des_all_music string.
			holder.artistText.setText((item.getCount()) + allMusicSuffix);
			holder.pathText.setText(file.getParent());
			// Holders are reused, so the bound folder is overwritten on every bind to keep clicks
			// pointing at the row now shown.
			holder.folder = item;
			holder.menuButton.setOnClickListener(holder);
		}

		public void setFolders(List<MusicSet> folders) {
			this.folders = folders;
			notifyDataSetChanged();
	
		}

		@Override
		public FolderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.fragment_folder_list_item, null);
			return new FolderViewHolder(view);
		}

	}

}
