/*
 * Shows a titled text field with ok and cancel. Subclasses change the title, the starting name and
 * what save does, while onClick keeps the shared checks. The set, music and mode arguments are
 * read back in onCreateView into protected fields for save to use. On a valid new name save runs,
 * MusicPlayService is told, and the dialog closes.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.ToastUtils;

/**
 * Asks for a playlist name; an empty name or one another playlist has is refused with a toast
 * and the dialog stays open. Mode 1, the one the callers use, renames the playlist set.
 */
public class EditNameDialog extends BaseDialogFragment implements View.OnClickListener {

    protected MusicSet set;
    protected Music music;
    protected int mode;
    private EditText editText;

    public static EditNameDialog newInstance(MusicSet set, Music music, int mode) {
        return withArguments(new EditNameDialog(), set, music, mode);
    }

    /**
     * Generic so that a subclass factory gets its own type back with the same three arguments.
     */
    static <T extends EditNameDialog> T withArguments(T dlg, MusicSet set, Music music, int mode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", set);
        bundle.putSerializable("music", music);
        bundle.putInt("mode", mode);
        dlg.setArguments(bundle);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        set = (MusicSet) getArguments().getSerializable("set");
        music = (Music) getArguments().getSerializable("music");
        mode = getArguments().getInt("mode");
        View rootView = inflater.inflate(R.layout.dlg_edit, null);
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(getTitle());
        editText = (EditText) rootView.findViewById(R.id.dialog_edit);
        // Only on a fresh start, so after recreation the field keeps what the user had typed;
        // selectAll lets typing replace the whole old name.
        if (savedInstanceState == null && getOldName() != null) {
            editText.setText(getOldName());
            editText.selectAll();
        }
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return rootView;
    }

    protected String getTitle() {
        return getString(R.string.list_rename);
    }

    /** The name shown at first; null leaves the field empty. */
    protected String getOldName() {
        // Reads set, so it needs a set argument unless a subclass overrides it, as
        // CreatePlaylistDialog does.
        return set.getName();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Trimmed, so "  Mix " is saved as "Mix" and a blank entry counts as empty.
            String name = editText.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtils.showToast(activity, R.string.dlg_name_empty);
                return;
            }
            // Keeping the old name changes nothing.
            if (!name.equals(getOldName())) {
                if (FavouriteManager.getInstance().hasPlaylist(name)) {
                    ToastUtils.showToast(activity, R.string.dlg_name_exists);
                    // hasPlaylist is asked only after the unchanged-name case, so renaming to the
                    // current name never trips this check.
                    return;
                }
                save(name);
                MusicPlayService.notifyMusicChanged(activity);
            }
        }
        // Reached by cancel, by an unchanged name, and after a save.
        dismiss();
    }

    protected void save(String name) {
        FavouriteManager.getInstance().renamePlaylist(set, name);
    }
}
