/*
 * Drives the compact player bar: artwork, title, artist, a progress bar and the play/pause, next
 * and queue buttons. onCreateView reads the play state and position straight from
 * MyApplication.playManager's player, and after that onMusicChanged, onProgressChanged and
 * updatePlayState keep the views current. Button taps only send actions to MusicPlayService or
 * open QueueDialog; the bar never changes playback itself. Tapping the artwork plays a vibrate
 * animation, and only when it ends does this fragment start MusicPlayActivity.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.dialog.QueueDialog;
import com.prisario.music.model.artwork.MusicArtwork;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.service.MusicPlayService;

/**
 * 显示播放如的对应信息的Fragment 1. 专辑封面 2. 歌曲名 3. 艺术家 4. 播放暂停按键 5. 下一首按键 6.
 * 当前正在播发的歌曲列表Fragment
 *
 */
public class MainControlFragment extends BaseFragment implements OnClickListener, AnimationListener {

    private ImageView albumImage;/*专辑图片*/
    private TextView titleText;
    private TextView artistText;
    private ImageView playPauseButton; /*显示播放暂停按键*/
    private ImageView nextButton; /*显示下一首的按键*/
    private ImageView listButton; /*显示播放列表的按键*/
    private ProgressBar progressBar; /*显示歌曲进度条*/
    private Animation vibrateAnimation; /*点击专辑图片播放的震动动画效果*/

    /**
     * 更新音乐，加载专辑，音乐名，艺术家
     */
    @Override
    public void onMusicChanged(Music music) {
        // A null music is ignored, so the last title, artist and artwork stay on screen.
        if (music != null) {
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            // The maximum is the song's duration, so the positions passed to onProgressChanged
            // fill the bar in proportion; for a 200000 duration, a position of 50000 shows a
            // quarter.
            progressBar.setMax(music.getDuration());
            MusicArtwork.showArtwork(albumImage, music, CoverPlaceholder.getDefaultArtwork(-1));
        }
    }

    @Override
    public void onProgressChanged(int current) {
        progressBar.setProgress(current);
    }

    @Override
    public void updatePlayState(boolean isPlay) {
        // The selected state tracks isPlay, so the button's drawable state shows whether music is
        // playing.
        playPauseButton.setSelected(isPlay);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Opening the player is deferred to the end of the vibrate animation, so the user sees the
        // tap respond before the screen changes.
        activity.startActivity(new Intent(activity, MusicPlayActivity.class));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_album_layout://加载专辑的布局点击事件
                v.startAnimation(vibrateAnimation);
                break;
            case R.id.main_play_pause://播放暂停事件
                // Play/pause goes through the service with the value 1 rather than touching the
                // player here.
                MusicPlayService.sendActionWithValue(activity, "music_action_play_pause", 1);
                break;
            case R.id.main_next://下一首
                MusicPlayService.sendAction(activity, "music_action_next");
                break;
            case R.id.main_list:
                // The queue dialog uses the activity's fragment manager, so the activity must be a
                // BaseActivity.
                QueueDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_control, null);
        playPauseButton = (ImageView) view.findViewById(R.id.main_play_pause);
        nextButton = (ImageView) view.findViewById(R.id.main_next);
        listButton = (ImageView) view.findViewById(R.id.main_list);
        albumImage = (ImageView) view.findViewById(R.id.main_music_album);
        artistText = (TextView) view.findViewById(R.id.main_music_artist);
        titleText = (TextView) view.findViewById(R.id.main_music_title);
        progressBar = (ProgressBar) view.findViewById(R.id.main_music_progress);
        vibrateAnimation = AnimationUtils.loadAnimation(activity, R.anim.vibrate);
        // Must be set before any tap, or onAnimationEnd would never run and the player screen
        // would not open.
        vibrateAnimation.setAnimationListener(this);
        // The initial state is read directly from the player, so the bar is correct before the
        // first callback arrives.
        updatePlayState(MyApplication.playManager.getPlayer().isPlaying());
        onProgressChanged(MyApplication.playManager.getPlayer().getCurrentPosition());
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        view.findViewById(R.id.main_album_layout).setOnClickListener(this);
        return view;
    }
}
