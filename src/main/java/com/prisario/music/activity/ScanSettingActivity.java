/*
 * Lets the user browse folders and add or remove each folder's absolute path in ScanManager,
 * starting from the device's storage roots. onCreate loads the roots and shows them. Tapping a row
 * opens that folder and raises depth by one. Back lowers depth, returning to the root list at
 * depth 1 and leaving the screen at depth 0. loadDirectory and showRootList both refill the shared
 * entries list that PathAdapter reads by position. Each row also shows the summed song count of
 * the music sets under that folder, and the start button finishes with RESULT_OK.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.model.scan.ScanManager;
import com.lb.library.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows currently shown. Each refill replaces the whole list, and the adapter and onClick index
	 * into it by row position.
	 */
	private final ArrayList<File> entries = new ArrayList<File>();
	private String currentPath;
	private PathAdapter adapter;
	private TextView pathView;
	private List<MusicSet> musicSets;
	private String allMusicLabel;
	/**
	 * Number of folder levels opened below the root list. onBackPressed reads it to choose between
	 * leaving, showing the root list again, or loading the parent folder.
	 */
	private int depth;
	private ArrayList<File> storageRoots = new ArrayList<>();
	private String rootLabel;
	/**
	 * String.compareTo is case-sensitive, so "Zed" sorts before "alpha".
	 */
	private Comparator<File> nameComparator = new Comparator<File>() {
		@Override
		public int compare(File file1, File file2) {
			return file1.getName().compareTo(file2.getName());
		}
	};
	/**
	 * Only readable, non-hidden directories become rows; plain files are never listed.
	 */
	private FileFilter directoryFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory() && !file.isHidden() && file.canRead();
		}
	};

	/**
	 * currentPath and the path label change even when the path can't be read. In that case entries
	 * and the list keep their old contents. A null from listFiles leaves an empty list.
	 */
	private void loadDirectory(String path) {
		currentPath = path;
		pathView.setText(path);
		File file = new File(path);
		if (file.exists() && file.canRead() && file.isDirectory()) {
			File[] folders = file.listFiles(directoryFilter);
			entries.clear();
			if (folders != null) {
				entries.addAll(Arrays.asList(folders));
			}
			Collections.sort(entries, nameComparator);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With no storage roots, "/" is browsed as an ordinary folder. Otherwise the roots are shown
	 * unsorted under the label "/storage", and currentPath is left as it was.
	 */
	private void showRootList() {
		if (storageRoots.isEmpty()) {
			rootLabel = "/";
			loadDirectory(rootLabel);
		} else {
			rootLabel = "/storage";
			entries.clear();
			entries.addAll(storageRoots);
			adapter.notifyDataSetChanged();
			pathView.setText(rootLabel);
		}
	}

	@Override
	public void onBackPressed() {
		// Trace: at the root list (0), tap a root (1), then a subfolder (2). Back loads the root
		// folder (1), back again shows the root list (0), and one more back leaves the screen.
		if (depth == 0) {
			super.onBackPressed();
		} else if (depth == 1) {
			depth--;
			showRootList();
		} else {
			depth--;
			// Above depth 1, currentPath lies at least two taps below the root list, so its parent
			// is a folder that was opened earlier.
			loadDirectory(new File(currentPath).getParentFile().getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scan_setting_path_back) {
			onBackPressed();
		} else if (v.getId() == R.id.scan_setting_path_start) {
			setResult(RESULT_OK);
			finish();
		} else {
			// The row position is stored by getView under the music_item_title key, separate from
			// the holder tag.
			int i = ((Integer) v.getTag(R.id.music_item_title)).intValue();
			File f = adapter.getFile(i);
			// isDirectory is false if the folder has vanished since it was listed, so the tap is
			// then ignored.
			if (f.isDirectory()) {
				depth++;
				loadDirectory(f.getAbsolutePath());
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_setting);
		// The sets for id -6 are read once here, and every row's song count comes from this
		// snapshot.
		musicSets = FavouriteManager.getInstance().getMusicSets(-6);
		allMusicLabel = getString(R.string.des_all_music);
		ListView mList = (ListView) findViewById(R.id.scan_setting_path_list);
		adapter = new PathAdapter();
		mList.setAdapter(adapter);
		findViewById(R.id.scan_setting_path_back).setOnClickListener(this);
		findViewById(R.id.scan_setting_path_start).setOnClickListener(this);
		pathView = (TextView) findViewById(R.id.scan_setting_path_dir);
		// The roots must be loaded first, because showRootList chooses between them and "/"
		// depending on whether any were found.
		loadStorageRoots();
		showRootList();
	}

	private void loadStorageRoots() {
		depth = 0;
		storageRoots.clear();
		for (String path : FileUtils.getStoragePathsWithSpace(getApplicationContext())) {
			storageRoots.add(new File(path));
		}
	}

	class PathHolder {
		TextView titleView;
		ImageView menuView;
		TextView artistView;
	}

	class PathAdapter extends BaseAdapter {
		// Sums the song counts of all music sets whose path lies below the given folder.
		private int countSongs(String path) {
			// Example: for path /sdcard/Music, sets named /sdcard/Music and /sdcard/Music/Rock
			// count, but /sdcard/Music2 doesn't, because the separator is appended before the
			// prefix test.
			int count = 0;
			for (MusicSet set : musicSets) {
				// The set's name is its folder: the given one, or one below it.
				if (set.getName() != null && (set.getName().equals(path) || set.getName().startsWith(path + File.separator))) {
					count += set.getCount();
				}

			}
			return count;
		}

		public File getFile(int i) {
			return entries.get(i);
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int i) {
			return getFile(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			View view = null;
			PathHolder holder = null;
			// A recycled view keeps its PathHolder as the plain tag, so the child views are looked
			// up only once per inflated row.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.fragment_scan_setting_list_item, null);
				holder = new PathHolder();
				holder.menuView = (ImageView) view.findViewById(R.id.music_item_menu);
				holder.titleView = (TextView) view.findViewById(R.id.music_item_title);
				holder.artistView = (TextView) view.findViewById(R.id.music_item_artist);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (PathHolder) view.getTag();
			}
			final File file = getFile(i);
			// The mark is lit when ScanManager holds this folder's absolute path.
			holder.menuView.setSelected(ScanManager.getInstance().contains(file.getAbsolutePath()));
			holder.titleView.setText(file.getName());
			holder.artistView.setText(countSongs(file.getAbsolutePath()) + " " + allMusicLabel);
			// A new listener is set on each bind so it captures this row's file; otherwise a
			// recycled view would toggle the folder it showed before.
			holder.menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
					if (v.isSelected()) {
						ScanManager.getInstance().add(file.getAbsolutePath());
					} else {
						ScanManager.getInstance().remove(file.getAbsolutePath());
					}
				}
			});
			// Rewritten on each bind so that onClick resolves the row's current position, not an
			// earlier one.
			view.setTag(R.id.music_item_title, i);
			view.setOnClickListener(ScanSettingActivity.this);
			return view;
		}

	}
}
