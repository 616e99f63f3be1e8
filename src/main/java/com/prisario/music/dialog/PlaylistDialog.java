/*
 * Confirmation dialog whose question and OK action both depend on the mode stored in its
 * arguments. The factory methods write the mode and the set into a Bundle, and onCreateView reads
 * them back to build the question. onClick runs the chosen change only for the OK button and
 * dismisses on either button. Mode 3 carries no set, so only the mode 1 and mode 2 paths read it.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;

import java.io.File;

/**
 * Asks before a change that cannot be undone. Mode 1 deletes a playlist, mode 2 removes the songs
 * of a set from the library, mode 3 clears the play queue.
 */
public class PlaylistDialog extends BaseDialogFragment implements View.OnClickListener {

    private int mode;
    private MusicSet set;

    /**
     * Callers pass 3 here. The set is stored as null, which works only because mode 3 never reads
     * the set's name.
     */
    public static PlaylistDialog newInstance(int mode) {
        return newInstance(mode, null);
    }

    public static PlaylistDialog newDeleteInstance(MusicSet set) {
        return newInstance(1, set);
    }

    public static PlaylistDialog newRemoveInstance(MusicSet set) {
        return newInstance(2, set);
    }

    private static PlaylistDialog newInstance(int mode, MusicSet set) {
        PlaylistDialog dlg = new PlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putSerializable("set", set);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mode = getArguments().getInt("mode");
        set = (MusicSet) getArguments().getSerializable("set");
        // The edit layout is reused with its text field hidden, which leaves the title and the two
        // buttons.
        View rootView = inflater.inflate(R.layout.dlg_edit, null);
        rootView.findViewById(R.id.dialog_edit).setVisibility(View.GONE);
        String question;
        if (mode == 3) {
            question = getString(R.string.dlg_clear_queue_ask);
        } else {
            // A folder set (-6) is named by its path; its last segment is shown.
            String name = set.getId() == -6 ? new File(set.getName()).getName() : set.getName();
            // Mode 1 gets the delete wording and mode 2 the remove wording, with the name filled
            // in as the format argument.
            question = getString(mode == 1 ? R.string.dlg_delete_playlist : R.string.dlg_remove_songs, name);
        }
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(question);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            if (mode == 1) {
                FavouriteManager.getInstance().deletePlaylist(set);
                // The service is told of the change once the playlist has been deleted.
                MusicPlayService.notifyMusicChanged(activity);
            } else if (mode == 2) {
                // The songs are fetched when OK is tapped, not when the dialog opened, so they
                // match the set's current content.
                ActivityEdit.removeFromSet(activity, FavouriteManager.getInstance().getMusicList(set), set);
            } else {
                MusicPlayService.sendAction(activity, "music_action_clear_queue");
            }
        }
        // Dismissal follows any click, after the action when there is one.
        dismiss();
    }
}
