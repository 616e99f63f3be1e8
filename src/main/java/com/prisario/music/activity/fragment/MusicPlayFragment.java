/*
 * Shows the playing song as a two-page pager, with the artwork on the first page and the lyrics on
 * the second, plus the title, artist and action buttons. onMusicChanged stores the song and loads
 * its lyrics and artwork, onProgressChanged moves the lyrics along, and refreshLrc reloads them
 * for the stored song. The pager page is saved in onSaveInstanceState and restored in
 * onCreateView. Buttons the layout may lack are wired only when they are found.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.adapter.ViewPagerAdapter;
import com.prisario.music.dialog.AddToSetDialog;
import com.prisario.music.dialog.LrcSearchDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.view.CircleIndicator;
import com.lb.library.ScreenUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicPlayFragment extends BaseFragment implements View.OnClickListener {
    private TextView extraText;
    private TextView titleText;
    private LrcView lrcView;
    private ImageView albumImage;
    private View lrcSearchButton;
    private CircleIndicator indicator;

    /**
     * The last song passed to onMusicChanged; it stays null until the first call, and onClick
     * checks it before acting on a song.
     */
    private Music music;

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        LrcLoader.loadLrc(music, lrcView);
        // The artwork is requested as a square the size of the smaller screen side, for example
        // 1080 x 1080 on a 1080 x 1920 screen. RGB_565 uses 2 bytes per pixel and has no alpha
        // channel.
        int size = ScreenUtils.getMinScreenSide(activity);
        MusicArtwork.showArtwork(albumImage, music, size, size,
                R.drawable.th_music_large, Bitmap.Config.RGB_565);
        // Title and artist views are checked for null because the callback may arrive before
        // onCreateView has set them.
        if (titleText != null) {
            titleText.setText(music.getTitle());
        }
        if (extraText != null) {
            extraText.setText(music.getArtist());
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is forwarded only when lyrics are loaded.
        if (lrcView != null && lrcView.hasLrc()) {
            lrcView.setProgress(progress);
        }
    }

    @Override
    public void refreshLrc() {
        if (lrcView != null) {
            LrcLoader.loadLrc(music, lrcView);
        }
    }

    @Override
    public void onClick(View v) {
        // With nothing queued there is no song to share, add to a set or find lyrics for.
        if (music == null && (v.getId() == R.id.music_play_share || v.getId() == R.id.music_play_add
                || v.getId() == R.id.music_play_lrc_search)) {
            return;
        }
        switch (v.getId()) {
            case R.id.music_play_equalizer:
                activity.startActivity(new Intent(activity,
                        ActivityEqualizer.class));
                break;
            case R.id.music_play_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The shared file is the player's current song, sent as an audio stream through a
                // chooser.
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(getPlayer().getCurrentMusic().getPath())));
                intent.setType("audio/*");
                startActivity(Intent.createChooser(intent,
                        getString(R.string.slidingmenu_share)));
                break;
            case R.id.music_play_add:
                AddToSetDialog.newInstance(getPlayer().getCurrentMusic())
                        .show(getChildFragmentManager(), null);
                break;
            case R.id.music_play_list:
                ((MusicPlayActivity) activity).setPlaylistVisible(true);
                break;
            case R.id.music_play_back:
                activity.onBackPressed();
                break;
            case R.id.music_play_lrc_search:
                // Looks up lyrics for the stored song, not the player's current one.
                LrcSearchDialog.newInstance(music).show(getChildFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.music_play_fragment_pager, null);

        extraText = (TextView) layout.findViewById(R.id.music_play_extra);
        titleText = (TextView) layout.findViewById(R.id.music_play_title);

        View page1 = inflater.inflate(R.layout.music_play_fragment_info, null);
        albumImage = (ImageView) page1.findViewById(R.id.music_play_album);

        View page2 = inflater.inflate(R.layout.music_play_fragment_lrc, null);
        lrcView = (LrcView) page2.findViewById(R.id.music_play_lrc);
        lrcSearchButton = page2.findViewById(R.id.music_play_lrc_search);
        lrcSearchButton.setOnClickListener(this);

        // Page 0 is the artwork page and page 1 is the lyrics page, in the order they are added
        // below.
        ViewPager pager = (ViewPager) layout.findViewById(R.id.music_play_pager);
        ArrayList<View> viewList = new ArrayList<View>(2);
        viewList.add(page1);
        viewList.add(page2);
        PagerAdapter adapter = new ViewPagerAdapter(viewList);
        pager.setAdapter(adapter);

        indicator = (CircleIndicator) layout.findViewById(R.id.music_play_pager_indicator);
        indicator.setViewPager(pager);
        if (savedInstanceState != null) {
            // getInt gives 0 when the key is missing, and page 0 is shown by default anyway, so
            // only an index of 1 is applied here.
            int index = savedInstanceState.getInt("pager_index");
            if (index > 0 && index < adapter.getCount()) {
                pager.setCurrentItem(index);
            }
        }

        // Each button is looked up and wired only if this layout contains it, since findViewById
        // returns null otherwise.
        View equalizer = layout.findViewById(R.id.music_play_equalizer);
        if (equalizer != null) {
            equalizer.setOnClickListener(this);
        }

        View addButton = layout.findViewById(R.id.music_play_add);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }

        View shareButton = layout.findViewById(R.id.music_play_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }

        View backButton = layout.findViewById(R.id.music_play_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        View listButton = layout.findViewById(R.id.music_play_list);
        if (listButton != null) {
            listButton.setOnClickListener(this);
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page is saved only once the indicator exists, so state saved before onCreateView has
        // no "pager_index" entry.
        if (indicator != null) {
            outState.putInt("pager_index", indicator.getCurrentPosition());
        }
    }
}
