/*
 * Shows the songs of one music set as a list and keeps the playing song highlighted. The set
 * arrives as a serialized argument and decides the layout: positive ids get drag reordering, an
 * add button and an empty-list button; -1 hides the title bar; -2 hides sorting and scrolls to the
 * playing song when it changes; -6 shows only the file name of the set's name. refreshData reloads
 * through the inherited loadData, and the list from queryMusicList arrives in onDataLoaded, which
 * puts it in the adapter and works out the highlight. MusicListAdapter holds the list and the
 * playing index, and its drag callback swaps rows and saves the new order on a background thread.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.SongMenuDialog;
import com.prisario.music.dialog.SortMenu;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.view.recycle.OnItemMoveListener;
import com.prisario.music.view.recycle.DragTouchCallback;
import com.prisario.music.view.recycle.ItemTouchHolder;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.widget.BackgroundExecutor;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * musicSet is read in onCreateView, so every method that uses it relies on the view having been
 * created first.
 */
public class MusicListFragment extends BaseFragment implements View.OnClickListener {
    private MusicListAdapter adapter;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;

    /* 编辑的列表 */
    private MusicSet musicSet;
    /**
     * True only when this set is the one the player is playing; every highlight check is gated on
     * it, so a leftover playingIndex is not shown for another set.
     */
    private boolean isCurrentSet;

    /**
     * The set travels under the key "set", the same key the edit screen gets in onClick.
     */
    public static MusicListFragment newInstance(MusicSet musicSet) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MusicSet getSetFromArguments() {
        Bundle bundle = getArguments();
        // A missing bundle or a missing entry both fall back to the default set, so musicSet is
        // never null after this.
        MusicSet musicSet = bundle != null ? (MusicSet) bundle.getSerializable("set") : null;
        if (musicSet == null) {
            musicSet = CoverPlaceholder.getDefaultMusicSet(activity);
        }
        return musicSet;
    }

    @Override
    public void onMusicChanged(Music music) {
        // isCurrentSet becomes true only in onDataLoaded, after the adapter exists, so the adapter
        // is set whenever this branch runs.
        if (isCurrentSet) {
            adapter.updatePlayingMusic(music);
        }
        // Only set -2 follows the song: it scrolls to the new playing row 500 ms later. The null
        // check covers calls that arrive before the view exists.
        if (musicSet.getId() == -2 && recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollToPlaying();
                }
            }, 500);
        }
    }

    /**
     * isCurrentSet is recomputed on every load. The set count is synced to the loaded list so the
     * shuffle and edit buttons see the real size. The highlight is applied after the new list is
     * in place, because its index is looked up in that list; the list then scrolls to that row.
     */
    @Override
    protected void onDataLoaded(Object data) {
        isCurrentSet = musicSet.equals(MyApplication.playManager.getCurrentMusicSet());
        // The data is the ArrayList returned by queryMusicList, so the unchecked cast holds.
        adapter.setMusicList((ArrayList<Music>) data);
        musicSet.setCount(adapter.getItemCount());
        if (isCurrentSet) {
            adapter.updatePlayingMusic(MyApplication.playManager.getCurrentMusic());
        }
        scrollToPlaying();
    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * Brings the highlighted row to the top; does nothing while no row is highlighted.
     */
    private void scrollToPlaying() {
        // The offset 0 puts the playing row at the very top of the list.
        if (adapter.playingIndex >= 0) {
            layoutManager.scrollToPositionWithOffset(adapter.playingIndex, 0);
        }
    }

    @Override
    protected Object getDataSource() {
        return queryMusicList();
    }

    /**
     * Reads the set's songs from FavouriteManager; it is protected so that a subclass can supply a
     * different list.
     */
    protected ArrayList<Music> queryMusicList() {
        return FavouriteManager.getInstance().getMusicList(musicSet);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                onBackPressed();
                break;
            case R.id.main_more:
                ((MainActivity) activity).showMoreMenu();
                break;
            case R.id.main_search:
                ((MainActivity) activity).showFragment(new SearchFragment(), true);
                break;
            case R.id.main_shuffle_all:
                // The count is the one synced in onDataLoaded, so before the first load it is
                // whatever count the set was serialized with.
                if (musicSet.getCount() == 0) {
                    ToastUtils.showToast(activity, R.string.list_is_empty);
                } else if (!musicSet.equals(MyApplication.playManager.getCurrentMusicSet())) {
                    // Passing null as the song leaves the starting song to the play service.
                    MusicPlayService.playMusicSet(activity, musicSet, null);
                } else {
                    // When this set is already playing, the button only skips to a random next
                    // song instead of restarting the set.
                    MusicPlayService.sendAction(activity, "music_action_next_with_random");
                }
                break;
            case R.id.main_edit:
                if (musicSet.getCount() == 0) {
                    ToastUtils.showToast(activity, R.string.list_is_empty);
                } else {
                    Intent intent = new Intent(activity, ActivityEdit.class);
                    intent.putExtra("set", musicSet);
                    activity.startActivity(intent);
                }
                break;
            case R.id.main_add:
                ((MainActivity) activity).showFragment(MusicSelectFragment.newInstance(musicSet), true);
                break;
            case R.id.main_sort:
                // The sort menu opens anchored to the tapped button.
                new SortMenu(activity).show(v);
                break;
            case R.id.empty_button:
                ((MainActivity) activity).showFragment(MusicSelectFragment.newInstance(musicSet), true);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must come first, because everything below and every later callback reads musicSet.
        musicSet = getSetFromArguments();
        View layout = inflater.inflate(R.layout.fragment_music, null);
        emptyView = layout.findViewById(R.id.layout_list_empty);
        // Only positive-id sets show the empty-list button that leads to adding songs.
        if (musicSet.getId() > 0) {
            View emptyButton = emptyView.findViewById(R.id.empty_button);
            emptyButton.setVisibility(View.VISIBLE);
            emptyButton.setOnClickListener(this);
        }
        recyclerView = (MusicRecyclerView) layout.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(emptyView);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);// 固定大小，来优化性能
        adapter = new MusicListAdapter(inflater);
        recyclerView.setAdapter(adapter);

        if (musicSet.getId() > 0) {
            // Drag reordering is attached only for positive ids, and the filter lets every row be
            // dragged.
            new ItemTouchHelper(new DragTouchCallback(new DragTouchCallback.DragFilter() {

                @Override
                public boolean isDraggable(int position) {
                    return true;
                }
            })).attachToRecyclerView(recyclerView);
        }
        View titleLayout = layout.findViewById(R.id.main_title_layout);
        View dividerView = layout.findViewById(R.id.main_divider);
        if (musicSet.getId() == -1) {
            titleLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            TextView titleText = (TextView) titleLayout.findViewById(R.id.main_title);
            if (musicSet.getId() == -6) {
                // For set -6 the name is treated as a file path and only its last part is shown;
                // for example "/sdcard/Music/Rock" would show "Rock".
                File file = new File(musicSet.getName());
                titleText.setText(file.getName());
            } else {
                titleText.setText(musicSet.getName());
            }
            titleLayout.findViewById(R.id.main_search).setOnClickListener(this);
            titleLayout.findViewById(R.id.main_more).setOnClickListener(this);
            titleLayout.findViewById(R.id.main_back).setOnClickListener(this);
        }

        layout.findViewById(R.id.main_shuffle_all).setOnClickListener(this);
        layout.findViewById(R.id.main_edit).setOnClickListener(this);
        // Positive ids can add songs but not sort; other sets cannot add, and set -2 cannot sort
        // either.
        if (musicSet.getId() > 0) {
            layout.findViewById(R.id.main_add).setOnClickListener(this);
            layout.findViewById(R.id.main_sort).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.main_add).setVisibility(View.GONE);
            if (musicSet.getId() == -2) {
                layout.findViewById(R.id.main_sort).setVisibility(View.GONE);
            } else {
                layout.findViewById(R.id.main_sort).setOnClickListener(this);
            }
        }
        // Loads the list; onDataLoaded then scrolls to the playing song.
        refreshData();
        return layout;
    }

    /**
     * Holds one song row. currentMusic is replaced on every bind, so clicks always act on the song
     * the row shows now.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder
            implements
            View.OnClickListener, ItemTouchHolder {
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        ImageView albumImage;
        Music currentMusic;

        public MusicItemHolder(View convertView) {
            super(convertView);
            albumImage = (ImageView) convertView.findViewById(R.id.music_item_album);
            menuButton = (ImageView) convertView.findViewById(R.id.music_item_menu);
            titleText = (TextView) convertView.findViewById(R.id.music_item_title);
            artistText = (TextView) convertView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The menu icon opens the song menu; a tap anywhere else on the row plays the whole
            // set starting from this song.
            if (v == menuButton) {
                SongMenuDialog.newInstance(currentMusic, musicSet).show(
                        MusicListFragment.this.getHostFragmentManager(), null);
            } else {
                MusicPlayService.playMusicSet(activity, musicSet, currentMusic);
            }
        }

        @Override
        public void onItemSelected() {
            // Rows being dragged get a translucent grey background. onItemClear puts the
            // normal one back.
            itemView.setBackgroundColor(0xccCCCCCC);

        }

        @Override
        public void onItemClear() {

            // Uses the same rule as bindMusicItem, checked against the row's position after the
            // drag, so a dropped row looks as it would after a fresh bind.
            if (isCurrentSet && getAdapterPosition() == adapter.playingIndex) {
                itemView.setBackgroundResource(R.color.item_select_color);
            } else {
                itemView.setBackgroundResource(R.drawable.simple_button_selector);
            }
        }
    }

    private class MusicListAdapter extends RecyclerView.Adapter implements
            OnItemMoveListener {

        /**
         * -1 means no row is highlighted, either because nothing from this list is playing or
         * because no list is loaded yet.
         */
        private int playingIndex = -1;
        private List<Music> musicList;
        private LayoutInflater inflater;

        public MusicListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first load, so the RecyclerView shows the empty view instead of
            // failing on a null list.
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMusicItem((MusicItemHolder) holder, position);
        }

        public void bindMusicItem(MusicItemHolder holder, int position) {
            Music music = musicList.get(position);
            // Artwork uses the placeholder that CoverPlaceholder returns for -1 while no cover is
            // available.
            MusicArtwork.showArtwork(holder.albumImage, music,
                    CoverPlaceholder.getDefaultArtwork(-1));
            holder.titleText.setText(music.getTitle());
            holder.artistText.setText(music.getArtist());
            if (isCurrentSet && position == playingIndex) {
                holder.itemView.setBackgroundResource(R.color.item_select_color);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.simple_button_selector);
            }
            // Stored for MusicItemHolder.onClick to use.
            holder.currentMusic = music;
        }

        public void updatePlayingMusic(Music music) {
            if (musicList == null) {
                setPlayingIndex(-1);
            } else {
                // indexOf matches by Music.equals; a song that is not in the list gives -1, which
                // removes the highlight.
                setPlayingIndex(musicList.indexOf(music));
            }
        }

        public void setMusicList(List<Music> musicList) {
            this.musicList = musicList;
            // A full refresh, because the new list may differ from the old one in any way.
            notifyDataSetChanged();
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            // Positions past the end of the list are ignored. The swap takes effect on screen at
            // once, and the highlight goes with the playing song. The background saver gets a
            // copy, so later moves cannot change the list while it is being written.
            if (musicList != null && fromPos < getItemCount() && toPos < getItemCount()) {
                Collections.swap(musicList, fromPos, toPos);
                // For example, with the playing song at 2, a move from 2 to 3 makes playingIndex
                // 3, and a move from 3 to 2 also makes it 3.
                if (playingIndex == fromPos) {
                    playingIndex = toPos;
                } else if (playingIndex == toPos) {
                    playingIndex = fromPos;
                }
                final List<Music> copy = new ArrayList<Music>(musicList);
                BackgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The order is saved under this set's id.
                        FavouriteManager.getInstance().saveOrder(copy, musicSet.getId());
                    }
                });
            }
        }

        public MusicItemHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, like the fragment layouts.
            View itemView = inflater.inflate(R.layout.fragment_music_list_item, null);
            return new MusicItemHolder(itemView);
        }

        public void setPlayingIndex(int index) {
            // Only the old and new rows are rebound. For example, a move from 4 to 7 refreshes
            // rows 4 and 7, and -1 on either side is skipped by the range checks.
            if (this.playingIndex != index) {
                int old = this.playingIndex;
                this.playingIndex = index;
                if (old >= 0 && old < getItemCount()) {
                    notifyItemChanged(old);
                }
                if (index >= 0 && index < getItemCount()) {
                    notifyItemChanged(index);
                }
            }
        }
    }
}
