/*
 * Shows a grid menu of actions for one music set, and the actions offered depend on the set's id.
 * newInstance puts the set into the fragment arguments, and onCreateView reads it back before
 * building the item list. Each grid cell takes its text resource id as its view id, so onItemClick
 * can dispatch on view.getId(). Each action closes the menu and then plays, enqueues, shares, or
 * opens a follow-up dialog on the host fragment manager.
 */
package com.prisario.music.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.artwork.ArtworkInfo;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicMenuDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Set restored from the arguments in onCreateView; every menu rule and action reads its id.
     */
    private MusicSet musicSet;

    public static MusicMenuDialog newInstance(MusicSet set) {
        MusicMenuDialog dlg = new MusicMenuDialog();
        // Arguments are only attached for a non-null set, and onCreateView reads the set from them.
        if (set != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("set", set);
            dlg.setArguments(bundle);
        }
        return dlg;
    }

    /**
     * Play and enqueue are always offered; the rest depend on the id. For example, id 5 gives
     * play, enqueue, rename, artwork, share and delete. Id 1 gives play, enqueue and share. Id -3
     * gives play, enqueue and add-to. Id -5 gives play, enqueue, add-to, artwork, share and
     * remove.
     */
    private ArrayList<MenuItem> buildMenuItems() {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(R.string.operation_play, R.drawable.ic_menu_play));
        menuItems.add(new MenuItem(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        if (musicSet.getId() > 1) {
            menuItems.add(new MenuItem(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() == -3 || musicSet.getId() == -2) {
            menuItems.add(new MenuItem(R.string.add_to, R.drawable.ic_menu_add));
        }
        // Artwork is offered for ids -5, -6, -4, -8 and ids above 1, which are the same cases
        // onItemClick handles.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
            menuItems.add(new MenuItem(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // Share uses "> 0" rather than "> 1", so id 1 can be shared but not renamed or deleted.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 0) {
            menuItems.add(new MenuItem(R.string.slidingmenu_share, R.drawable.ic_menu_share));
        }
        if (musicSet.getId() > 1) {
            menuItems.add(new MenuItem(R.string.list_delete, R.drawable.ic_menu_remove));
        }
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            menuItems.add(new MenuItem(R.string.equize_edit_delete, R.drawable.ic_menu_remove));
        }
        return menuItems;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            musicSet = (MusicSet) getArguments().getSerializable("set");
        }
        View rootView = inflater.inflate(R.layout.dialog_set_menu, null);
        GridView musicGrid = (GridView) rootView.findViewById(R.id.music_menu_grid);
        // The item list is built here, so musicSet must already be read from the arguments.
        MenuAdapter adapter = new MenuAdapter(inflater, buildMenuItems());
        musicGrid.setNumColumns(3);
        musicGrid.setAdapter(adapter);
        musicGrid.setOnItemClickListener(this);
        // For id -6 the name is treated as a path and only its last segment is shown, so
        // "/sdcard/Music/Rock" shows as "Rock".
        String title = musicSet.getId() == -6 ? new File(musicSet.getName()).getName() : musicSet.getName();
        ((TextView) rootView.findViewById(R.id.music_menu_title)).setText(title);
        setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        return rootView;
    }

    /**
     * Adapter over the fixed item list; positions map straight to list indexes.
     */
    class MenuAdapter extends BaseAdapter {
        ArrayList<MenuItem> items;
        LayoutInflater inflater;

        public MenuAdapter(LayoutInflater inflater, ArrayList<MenuItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        public MenuItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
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
            final View rootView = inflater.inflate(R.layout.dialog_music_menu_item, null);
            ImageView itemImage = (ImageView) rootView.findViewById(R.id.item_image);
            TextView itemText = (TextView) rootView.findViewById(R.id.item_text);
            final MenuItem menuItem = getItemAt(position);
            itemImage.setImageResource(menuItem.iconRes);
            itemText.setText(menuItem.textRes);
            // The string resource id becomes the view id, and this is the value onItemClick
            // switches on.
            rootView.setId(menuItem.textRes);
            return rootView;
        }
    }

    /**
     * Pairs a label string resource with an icon drawable resource for one grid cell.
     */
    static class MenuItem {
        int textRes;
        int iconRes;

        public MenuItem() {
        }

        public MenuItem(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }

    @Override
    protected boolean supportsSwipe() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu closes before the action, so any follow-up dialog appears on its own.
        dismiss();
        switch (view.getId()) {
            case R.string.operation_play:
                MusicPlayService.playMusicSet(activity, musicSet, null);
                break;
            case R.string.operation_enqueue:
                MusicPlayService.enqueue(activity, musicSet);
                break;
            case R.string.list_rename:
                EditNameDialog.newInstance(musicSet, null, 1).show(getHostFragmentManager(), null);
                break;
            case R.string.add_to:
                AddToSetDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
                break;
            case R.string.dlg_manage_artwork:
                // For each id the artwork dialog gets a title or an artist: id -4 puts the set
                // name in the artist, -6 uses the file name from the path, and the other handled
                // ids use the name as the title.
                ArtworkInfo info = new ArtworkInfo(1, musicSet.getId(), musicSet.getName());
                if (musicSet.getId() == -5) {
                    info.title = musicSet.getName();
                    info.artist = "";
                } else if (musicSet.getId() == -6) {
                    info.title = new File(musicSet.getName()).getName();
                    info.artist = "";
                } else if (musicSet.getId() == -4) {
                    info.title = "";
                    info.artist = musicSet.getName();
                } else if (musicSet.getId() == -8) {
                    info.title = musicSet.getName();
                    info.artist = "";
                } else if (musicSet.getId() > 1) {
                    info.title = musicSet.getName();
                    info.artist = "";
                } else {
                    // Any other id skips the artwork dialog.
                    break;
                }
                ArtworkDialog.newInstance(info).show(getHostFragmentManager(), null);
                break;
            case R.string.slidingmenu_share:
                // An empty set shows a toast and returns before any intent is built.
                ArrayList<Music> shareList = FavouriteManager.getInstance().getMusicList(musicSet);
                if (shareList.isEmpty()) {
                    ToastUtils.showToast(activity, R.string.list_is_empty);
                    return;
                }
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (Music audio : shareList) {
                    // Each track is shared as a file URI built from its stored path.
                    uris.add(Uri.fromFile(new File(audio.getPath())));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("audio/*");
                // Exceptions from starting the chooser are caught and printed, so a failure to
                // share does not crash the dialog.
                try {
                    activity.startActivity(Intent.createChooser(intent, getString(R.string.slidingmenu_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.string.list_delete:
                PlaylistDialog.newDeleteInstance(musicSet).show(getHostFragmentManager(), null);
                break;
            case R.string.equize_edit_delete:
                PlaylistDialog.newRemoveInstance(musicSet).show(getHostFragmentManager(), null);
                break;
            default:
                break;
        }
    }
}
