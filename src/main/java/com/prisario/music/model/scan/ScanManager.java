/*
 * Keeps the set of folders chosen for scanning under one key in a private preferences file. Each
 * call reads the stored set, works on a copy and writes the whole set back. Synchronizing on the
 * single instance keeps two changes from overwriting each other.
 */
package com.prisario.music.model.scan;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.music.activity.base.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The folders chosen for scanning, kept in SharedPreferences across restarts.
 */
public class ScanManager {

	private static ScanManager instance;

	public static synchronized ScanManager getInstance() {
		if (instance == null) {
			instance = new ScanManager();
		}
		return instance;
	}

	private SharedPreferences preferences() {
		// Looked up on each call through the application context, so no reference is held between
		// calls.
		return MyApplication.instance.getSharedPreferences("scan_folders", Context.MODE_PRIVATE);
	}

	private Set<String> folders() {
		// A copy: the set that SharedPreferences returns must not be changed.
		return new HashSet<String>(preferences().getStringSet("folders", Collections.<String>emptySet()));
	}

	private void save(Set<String> folders) {
		// apply writes in the background. Later reads through the same preferences already see the
		// change.
		preferences().edit().putStringSet("folders", folders).apply();
	}

	public synchronized boolean contains(String path) {
		return folders().contains(path);
	}

	public synchronized void add(String path) {
		Set<String> folders = folders();
		// A path that is already stored is kept once, since the set holds no duplicates.
		folders.add(path);
		save(folders);
	}

	public synchronized void remove(String path) {
		Set<String> folders = folders();
		folders.remove(path);
		save(folders);
	}

	/** The chosen folders by name. */
	public synchronized List<String> getPaths() {
		// A sorted copy, so callers get a stable order and can change the list freely.
		List<String> paths = new ArrayList<String>(folders());
		Collections.sort(paths);
		return paths;
	}
}
