/*
 * Shows the songs of one MusicSet with a header of its artwork, name and song count, and actions
 * to add songs, play or shuffle the set and sort it. The set comes from the fragment arguments and
 * is read in onCreateView; refreshData then loads the songs through queryMusics, and onDataLoaded
 * fills MusicSetAdapter. isCurrentSet, recomputed on each load, decides whether the playing song
 * is highlighted, and onMusicChanged moves that highlight while this set plays. Tapping a song
 * plays the set from it; the song menu opens SongMenuDialog.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.dialog.AddToSetDialog;
import com.prisario.music.dialog.SortMenu;
import com.prisario.music.dialog.SongMenuDialog;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一歌曲集合的界面
 */
public class MusicSetFragment extends BaseFragment implements OnClickListener {
    /**
     * Null until onCreateView calls loadMusicSet, so the data and click paths depend on the view
     * having been created.
     */
    private MusicSet musicSet;
    private LinearLayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    private TextView countText;
    private MusicSetAdapter adapter;
    private boolean isCurrentSet;

    /**
     * The set travels in the arguments under the key "set", which loadMusicSet reads back.
     */
    public static MusicSetFragment newInstance(MusicSet musicSet) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MusicSet loadMusicSet() {
        Bundle bundle = getArguments();
        MusicSet musicSet = null;
        if (bundle != null) {
            musicSet = (MusicSet) bundle.getSerializable("set");
        }
        // Missing arguments or a missing "set" both fall back to the default set, so musicSet is
        // not null afterwards.
        if (musicSet == null) {
            musicSet = CoverPlaceholder.getDefaultMusicSet(activity);
        }
        return musicSet;
    }

    @Override
    public void onMusicChanged(Music music) {
        // Only tracked while this set is the one playing; song changes from another set leave the
        // list unmarked.
        if (isCurrentSet) {
            adapter.selectMusic(music);
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Recomputed before setMusics because onBindViewHolder reads isCurrentSet when the rows
        // rebind.
        isCurrentSet = musicSet.equals(MyApplication.playManager.getCurrentMusicSet());
        adapter.setMusics((ArrayList<Music>) data);
        if (isCurrentSet) {
            // Called after setMusics so indexOf searches the new list rather than the old one.
            adapter.selectMusic(MyApplication.playManager.getCurrentMusic());
        }
        // Counts the rows actually loaded; 12 songs show "12" plus a space and the des_all_music
        // string.
        countText.setText(adapter.getItemCount() + " "
                + activity.getResources().getString(R.string.des_all_music));

    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    protected Object getDataSource() {
        return queryMusics();
    }

    /**
     * Called from getDataSource. Override to change which songs are listed for the set.
     */
    protected ArrayList<Music> queryMusics() {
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
            case R.id.musicset_add: // 歌曲集合添加音乐
                AddToSetDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
                break;
            case R.id.musicset_mode: // 播放模式
                // A different set starts playing from its beginning; the set already playing
                // instead skips to a random next track.
                if (!musicSet.equals(MyApplication.playManager.getCurrentMusicSet())) {
                    MusicPlayService.playMusicSet(activity, musicSet, null);
                } else {
                    MusicPlayService.sendAction(activity, "music_action_next_with_random");
                }
                break;
            case R.id.musicset_sort:// 歌曲集合排序
                new SortMenu(activity).show(v);
                break;
            case R.id.empty_button: // 列表为空的点击按钮
                ((MainActivity) activity).showFragment(MusicSelectFragment.newInstance(musicSet), true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        musicSet = loadMusicSet();
        View view = inflater.inflate(R.layout.fragment_album_music, null);
        ImageView albumImage = (ImageView) view.findViewById(R.id.musicset_album);
        // The header is as wide as the longest screen side; in landscape it is square, in portrait
        // half as tall, so 1920 gives 1920 by 960.
        int albumSize = ScreenUtils.getMaxScreenSide(activity);
        int height = ScreenUtils.isLandscape(activity) ? albumSize : albumSize / 2;
        MusicArtwork.showArtwork(albumImage, musicSet, albumSize, height,
                CoverPlaceholder.getDefaultArtwork(musicSet.getId()));
        TextView nameText = (TextView) view.findViewById(R.id.musicset_name);
        nameText.setText(musicSet.getName());
        countText = (TextView) view.findViewById(R.id.musicset_count);
        view.findViewById(R.id.musicset_add).setOnClickListener(this);
        view.findViewById(R.id.musicset_mode).setOnClickListener(this);
        view.findViewById(R.id.musicset_sort).setOnClickListener(this);
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicSetAdapter(inflater);
        recyclerView.setAdapter(adapter);
        TextView titleText = (TextView) view.findViewById(R.id.main_title);
        titleText.setText(musicSet.getName());
        view.findViewById(R.id.main_search).setOnClickListener(this);
        view.findViewById(R.id.main_more).setOnClickListener(this);
        view.findViewById(R.id.main_back).setOnClickListener(this);
        // Called last so musicSet, the adapter and countText all exist when the loaded songs
        // arrive.
        refreshData();
        return view;
    }


    private class SongViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
        ImageView albumImage;
        ImageView menuButton;
        TextView titleText;
        TextView artistText;
        /**
         * Set on each bind, so clicks on a reused holder act on the song now shown.
         */
        Music musicItem;

        public SongViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.music_item_album);
            menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleText = (TextView) itemView.findViewById(R.id.music_item_title);
            artistText = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.itemView.setOnClickListener(SongViewHolder.this);
            menuButton.setOnClickListener(SongViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                SongMenuDialog.newInstance(musicItem, musicSet).show(getHostFragmentManager(), null);
            } else {
                // Plays the whole set starting at this song, so playback continues through the
                // rest of the set.
                MusicPlayService.playMusicSet(activity, musicSet, musicItem);
            }
        }
    }

    private class MusicSetAdapter extends RecyclerView.Adapter<SongViewHolder> {
        private List<Music> musics;
        private LayoutInflater inflater;
        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public void onBindViewHolder(SongViewHolder holder, int position) {
            Music music = musics.get(position);
            MusicArtwork.showArtwork(holder.albumImage, music, CoverPlaceholder.getDefaultArtwork(-1));
            holder.titleText.setText(music.getTitle());
            holder.artistText.setText(music.getArtist());
            // Holders are reused, so every row not highlighted has its normal background set
            // again; only the selected row of the current set gets the highlight colour.
            if (!(isCurrentSet && position == selectedPosition)) {
                holder.itemView.setBackgroundResource(R.drawable.simple_button_selector);
            } else {
                holder.itemView.setBackgroundResource(R.color.item_select_color);
            }
            holder.musicItem = music;

        }

        /**
         * indexOf relies on Music.equals; a song not in the list, or no list yet, clears the
         * highlight to -1.
         */
        public void selectMusic(Music music) {
            if (musics == null) {
                setSelectedPosition(-1);
            } else {
                setSelectedPosition(musics.indexOf(music));
            }
        }

        /**
         * The whole list is replaced and every row rebinds; selectedPosition is left as it was
         * until selectMusic is called.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            notifyDataSetChanged();

        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives the row the layout params of
            // the RecyclerView.
            View view = inflater.inflate(R.layout.fragment_music_list_item, parent, false);
            return new SongViewHolder(view);
        }

        public void setSelectedPosition(int selectedPosition) {
            // Only the old and new rows rebind, and only when they lie inside the list; moving
            // from 3 to 5 refreshes rows 3 and 5, and moving from -1 to 2 refreshes row 2 only.
            if (this.selectedPosition != selectedPosition) {
                int lastPosition = this.selectedPosition;
                this.selectedPosition = selectedPosition;
                if (lastPosition >= 0 && lastPosition < getItemCount()) {
                    notifyItemChanged(lastPosition);
                }
                if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                    notifyItemChanged(selectedPosition);
                }
            }
        }

    }
}
