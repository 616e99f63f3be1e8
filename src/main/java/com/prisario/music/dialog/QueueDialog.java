/*
 * Shows the current play queue in a list, highlights the playing track and offers close, clear and
 * play-mode controls. onCreateView reads the queue, current track and mode from the application's
 * PlayManager, then adds the dialog to the application's listener list, and onDestroyView removes
 * it. The queue, current-track and play-mode callbacks update the list and title. Tapping a row
 * plays that queue index, and a row's remove button asks the service to drop that track.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.MusicChangeListener;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.PlayManager;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;

public class QueueDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MusicChangeListener {

    private ListView listView;
    private ArrayList<Music> musicList;
    private Music currentMusic;
    private TextView titleView;
    private ImageView modeView;
    private QueueAdapter adapter;
    private PlayManager playManager;
    /**
     * Play-mode name set by refreshPlayMode; updateTitle uses it as the start of the title.
     */
    private String titleText;

    public static QueueDialog newInstance() {
        QueueDialog dlg = new QueueDialog();
        return dlg;
    }

    @Override
    public void onCurrentMusicChanged(Music curMusic) {
        // Only the highlight changes, and redrawing the visible rows recolours the old and new
        // current track.
        currentMusic = curMusic;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    @Override
    public void onPlayPositionChanged(int position) {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void refreshQueue() {
        // 更新播放队列
        musicList = playManager.getMusicList();
        adapter.notifyDataSetChanged();
        scrollToCurrent();
        updateTitle();
    }

    @Override
    public void refreshPlayMode() {
        // 播放模式
        modeView.setImageResource(playManager.getPlayMode().getIconResId());
        // refreshPlayMode first runs from onCreateView after the adapter exists, because
        // updateTitle reads adapter.getCount().
        titleText = activity.getString(playManager.getPlayMode().getNameRes());
        updateTitle();
    }

    public void updateTitle() {
        // For a mode whose type is non-zero the title gets the queue count after the mode name,
        // such as the name followed by the queue string for 12 tracks; for type 0 only the name is
        // shown.
        if (playManager.getPlayMode().getType() != 0) {
            titleView.setText(titleText + " " + getString(R.string.music_queue, adapter.getCount()));
        } else {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_close:
                dismiss();
                break;
            case R.id.current_list_delete:
                // Opened with the child fragment manager, so it is tied to this dialog.
                PlaylistDialog.newInstance(3).show(getChildFragmentManager(), null);
                break;
            case R.id.current_list_mode:
                // Only sends the change request to the service; the icon and title here are
                // refreshed by refreshPlayMode.
                MusicPlayService.sendAction(activity, "opraton_action_change_mode");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_queue_list, null);
        listView = (ListView) rootView.findViewById(R.id.current_list_listview);
        titleView = (TextView) rootView.findViewById(R.id.current_list_title);
        modeView = (ImageView) rootView.findViewById(R.id.current_list_mode);
        playManager = MyApplication.instance.getPlayManager();
        musicList = playManager.getMusicList();
        currentMusic = playManager.getCurrentMusic();
        adapter = new QueueAdapter();
        listView.setAdapter(adapter);
        refreshPlayMode();
        rootView.findViewById(R.id.current_list_close).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_delete).setOnClickListener(this);
        modeView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        scrollToCurrent();
        // Registered only after every view and the adapter exist, since callbacks touch them.
        MyApplication.instance.listeners.add(this);
        return rootView;
    }

    private void scrollToCurrent() {
        if (currentMusic == null || musicList == null) {
            return;
        }
        int pos = musicList.indexOf(currentMusic);
        // Position 0 is already at the top and -1 means the track is not in the queue, so both
        // cases skip scrolling.
        if (pos > 0) {
            listView.setSelection(pos);
        }
    }

    class QueueAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int textColor = 0xff3d3d3d;
        private int artistColor = 0xff7e7b83;
        /**
         * Reads activity during construction, so the adapter can only be created once the dialog
         * has its activity, as in onCreateView.
         */
        private int themeColor = activity.getResources().getColor(R.color.color_theme);

        public QueueAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        public Music getItemAt(int position) {
            return musicList.get(position);
        }

        @Override
        public int getCount() {
            // A null queue shows as an empty list rather than failing.
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_queue_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.current_list_music_title);
                holder.artistView = (TextView) convertView.findViewById(R.id.current_list_music_artist);
                holder.removeButton = convertView.findViewById(R.id.current_list_remove);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Music music = getItemAt(position);

            // The current track is found with equals, so a row is highlighted when its Music is
            // equal to the current one, not only when it is the same object.
            if (currentMusic != null && currentMusic.equals(music)) {
                holder.titleView.setTextColor(themeColor);
                holder.artistView.setTextColor(themeColor);
            } else {
                holder.titleView.setTextColor(textColor);
                holder.artistView.setTextColor(artistColor);
            }

            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(" - " + music.getArtist());
            // The listener is set again on every bind, because a recycled row must remove the
            // track it now shows, not the one it showed before.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicPlayService.removeMusic(activity, music);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView artistView;
            View removeButton;
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the base teardown so no callback reaches views that are being destroyed.
        MyApplication.instance.listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    protected boolean supportsSwipe() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used as the queue index, which holds because the adapter shows
        // musicList in order.
        MusicPlayService.playQueueIndex(activity, position);
    }
}
