/*
 * Keeps the music library in one SQLite file and answers every song and set query from it. Callers
 * reach it through getInstance(). Reads return new lists built from cursors. Writes run in
 * transactions and then drop whatever they made stale in two in-memory caches: the grouped sets by
 * kind, and the counts by set id. The scan side calls insertMusic, updateMusic and
 * removeInvalidMusic. The play side calls addRecentPlay and the member methods. Songs that leave
 * musictbl keep their member and recent rows, but every song query reaches them through a JOIN to
 * musictbl, so those rows never show.
 */
package com.prisario.music.model.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.util.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library database: the songs (musictbl), the favourites (set 1) and user playlists (above 1)
 * with their members in order, the recent plays (-2) and the artwork chosen for sets. Albums (-5),
 * artists (-4), folders (-6) and genres (-8) are grouped from the songs and kept until
 * refreshMusicSets or a sort change; set counts are kept until refreshMusicCounts or a change of
 * that set.
 */
public class FavouriteManager {

	/**
	 * The order of these columns must match the cursor indexes 0 to 11 in queryMusic. folder and
	 * date_added are stored but never read back into a Music.
	 */
	private static final String MUSIC_COLUMNS = "musictbl._id, title, path, size, duration, album, album_id, artist, year, ringtone, last_modified, genre";
	/** Songs added to the library within this time count as recently added. */
	private static final long RECENT_ADD_TIME = 7L * 24 * 60 * 60 * 1000;

	/**
	 * Replaced by getInstance whenever MyApplication.instance is no longer the context it was
	 * built with.
	 */
	private static FavouriteManager instance;

	private final Context context;
	/**
	 * Maps a kind (-4, -5, -6 or -8) to its grouped list. getMusicSets fills it. refreshMusicSets,
	 * the two sort-change methods, setArtwork and deleteMusic empty it, in whole or in part.
	 */
	private final Map<Integer, ArrayList<MusicSet>> groups = new HashMap<Integer, ArrayList<MusicSet>>();
	/**
	 * Maps a set id to its song count. The member and recent writes drop their own entry, and
	 * refreshMusicCounts and deleteMusic drop all of them. Every access happens inside a
	 * synchronized method.
	 */
	private final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

	private final SQLiteOpenHelper helper;

	private FavouriteManager(Context context) {
		this.context = context;
		// Schema version 1 with an empty onUpgrade. The tables are made only when the file is new,
		// through onCreate.
		helper = new SQLiteOpenHelper(context, "music.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized FavouriteManager getInstance() {
		// One manager per application: a new application (as a test host makes) opens its own file.
		if (instance == null || instance.context != MyApplication.instance) {
			instance = new FavouriteManager(MyApplication.instance);
		}
		return instance;
	}

	private static void createTables(SQLiteDatabase db) {
		// _id has no AUTOINCREMENT, and toValues always supplies it, so a song keeps the id the
		// scanner gave it.
		db.execSQL("CREATE TABLE musictbl (_id INTEGER PRIMARY KEY, title TEXT, path TEXT, size INTEGER, duration INTEGER, album TEXT, album_id INTEGER, artist TEXT, year INTEGER, ringtone INTEGER, last_modified INTEGER, genre TEXT, folder TEXT, date_added INTEGER)");
		db.execSQL("CREATE TABLE settbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort_index INTEGER)");
		// The composite key lets a song appear at most once in a set. addMusicToSet relies on this
		// to skip songs the set already holds.
		db.execSQL("CREATE TABLE membertbl (set_id INTEGER, music_id INTEGER, sort_index INTEGER, PRIMARY KEY (set_id, music_id))");
		// One row per song. addRecentPlay replaces the row, so playing a song again only moves its
		// play_time forward.
		db.execSQL("CREATE TABLE recenttbl (music_id INTEGER PRIMARY KEY, play_time INTEGER)");
		// Playlists keep their artwork under their id with an empty name, grouped sets under
		// their kind and name.
		db.execSQL("CREATE TABLE artworktbl (set_id INTEGER, name TEXT, artwork TEXT, PRIMARY KEY (set_id, name))");
		// The favourites are set 1; user playlists get the ids after it.
		db.execSQL("INSERT INTO settbl (_id, sort_index) VALUES (1, 0)");
	}

	/**
	 * Every kind that is not -4, -5 or -6 maps to genre, and -8 is one of them.
	 */
	private static String groupColumn(int kind) {
		switch (kind) {
		case -4:
			return "artist";
		case -5:
			return "album";
		case -6:
			return "folder";
		default:
			return "genre";
		}
	}

	/**
	 * sort is placed straight into the SQL as a column name. For example, order("title", true)
	 * gives " ORDER BY title COLLATE NOCASE DESC". NOCASE makes "abc" and "ABC" sort together.
	 */
	private static String order(String sort, boolean reverse) {
		return " ORDER BY " + sort + " COLLATE NOCASE" + (reverse ? " DESC" : "");
	}

	private static String musicOrder() {
		return order(AppSettings.getInstance().getMusicSort(), AppSettings.getInstance().isMusicSortReverse());
	}

	/**
	 * The albums, artists, folders or genres with their song counts, in the saved sort order for
	 * albums and artists and by name otherwise.
	 */
	public synchronized ArrayList<MusicSet> getMusicSets(int kind) {
		// On a cache miss the kind is grouped once and kept. The method returns a new list, so
		// callers can reorder or trim it, but the MusicSet objects inside are the cached ones.
		ArrayList<MusicSet> sets = groups.get(kind);
		if (sets == null) {
			String column = groupColumn(kind);
			String sort = column;
			boolean reverse = false;
			if (kind == -5) {
				sort = AppSettings.getInstance().getAlbumSort();
				reverse = AppSettings.getInstance().isAlbumSortReverse();
			} else if (kind == -4) {
				sort = AppSettings.getInstance().getArtistSort();
				reverse = AppSettings.getInstance().isArtistSortReverse();
			}
			sets = new ArrayList<MusicSet>();
			// One row per distinct non-null value of the column. count gives the song count, and
			// max(album_id) picks one album id for the set's cover. The LEFT JOIN finds the
			// artwork saved under (kind, value), and leaves it null when none was chosen.
			Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT musictbl." + column + ", count(musictbl._id), max(album_id), artworktbl.artwork FROM musictbl"
					+ " LEFT JOIN artworktbl ON artworktbl.set_id = ? AND artworktbl.name = musictbl." + column
					+ " WHERE musictbl." + column + " IS NOT NULL GROUP BY musictbl." + column + order(sort, reverse),
					new String[] { String.valueOf(kind) });
			while (cursor.moveToNext()) {
				MusicSet set = new MusicSet(kind);
				set.setName(cursor.getString(0));
				set.setCount(cursor.getInt(1));
				set.setAlbumId(cursor.getInt(2));
				set.setArtworkPath(cursor.getString(3));
				sets.add(set);
			}
			cursor.close();
			// The cached list stays until its kind is dropped. Songs added later do not appear in
			// it until then.
			groups.put(kind, sets);
		}
		return new ArrayList<MusicSet>(sets);
	}

	/**
	 * sql goes right after "FROM musictbl", so it must begin with a space and may be a JOIN, a
	 * WHERE or an ORDER BY clause.
	 */
	private ArrayList<Music> queryMusic(String sql, String... args) {
		ArrayList<Music> list = new ArrayList<Music>();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT " + MUSIC_COLUMNS + " FROM musictbl" + sql, args);
		while (cursor.moveToNext()) {
			Music music = new Music();
			music.setId(cursor.getInt(0));
			music.setTitle(cursor.getString(1));
			music.setPath(cursor.getString(2));
			music.setSize(cursor.getLong(3));
			music.setDuration(cursor.getInt(4));
			music.setAlbum(cursor.getString(5));
			music.setAlbumId(cursor.getInt(6));
			music.setArtist(cursor.getString(7));
			music.setYear(cursor.getInt(8));
			// The ringtone column is stored as 1 or 0 by toValues.
			music.setRingtone(cursor.getInt(9) == 1);
			music.setLastModified(cursor.getLong(10));
			music.setGenre(cursor.getString(11));
			list.add(music);
		}
		cursor.close();
		return list;
	}

	/**
	 * Songs of set -1 (all), 1 and playlists (saved order), -2 (recent plays, newest first) or
	 * -3 (recently added, newest first).
	 */
	public ArrayList<Music> getMusicList(int setId) {
		// -1 lists the whole library in the saved music sort.
		if (setId == -1) {
			return queryMusic(musicOrder());
		} else if (setId == -2) {
			// The inner JOIN drops recent plays of songs that are no longer in musictbl.
			return queryMusic(" JOIN recenttbl ON recenttbl.music_id = musictbl._id ORDER BY recenttbl.play_time DESC");
		} else if (setId == -3) {
			// The cutoff is taken at call time. A song added eight days ago is left out.
			return queryMusic(" WHERE date_added > ? ORDER BY date_added DESC",
					String.valueOf(System.currentTimeMillis() - RECENT_ADD_TIME));
		}
		// Any other id is read from membertbl, which covers favourites (1), playlists and any
		// unknown id. An unknown id gives an empty list.
		return queryMusic(" JOIN membertbl ON membertbl.music_id = musictbl._id WHERE membertbl.set_id = ? ORDER BY membertbl.sort_index",
				String.valueOf(setId));
	}

	/** As getMusicList(int), and the songs of an album, artist, folder or genre by the set's name. */
	public ArrayList<Music> getMusicList(MusicSet set) {
		// Grouped kinds are matched by the column's value equal to the set's name, then sorted
		// like the full list.
		if (set.getId() <= -4) {
			return queryMusic(" WHERE " + groupColumn(set.getId()) + " = ?" + musicOrder(), set.getName());
		}
		return getMusicList(set.getId());
	}

	/**
	 * Gives the same counts as getMusicList's queries, through the same joins and cutoff, but
	 * keeps each result until its entry is dropped.
	 */
	public synchronized int getMusicCount(int setId) {
		Integer count = counts.get(setId);
		if (count == null) {
			String sql;
			String[] args = null;
			if (setId == -1) {
				sql = "SELECT count(*) FROM musictbl";
			} else if (setId == -2) {
				sql = "SELECT count(*) FROM recenttbl JOIN musictbl ON musictbl._id = recenttbl.music_id";
			} else if (setId == -3) {
				sql = "SELECT count(*) FROM musictbl WHERE date_added > ?";
				args = new String[] { String.valueOf(System.currentTimeMillis() - RECENT_ADD_TIME) };
			} else {
				sql = "SELECT count(*) FROM membertbl JOIN musictbl ON musictbl._id = membertbl.music_id WHERE membertbl.set_id = ?";
				args = new String[] { String.valueOf(setId) };
			}
			Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
			// count(*) always returns exactly one row, so moveToFirst always succeeds.
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
			counts.put(setId, count);
		}
		return count;
	}

	/** User playlists in their saved order, after the favourites when asked. */
	public ArrayList<MusicSet> getPlaylists(boolean withFavourite) {
		ArrayList<MusicSet> sets = new ArrayList<MusicSet>();
		// The LEFT JOINs keep empty playlists. count(musictbl._id) counts only members that are
		// still in the library, so an empty playlist shows 0. Playlist artwork is stored under an
		// empty name.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT settbl._id, settbl.name, settbl.sort_index, count(musictbl._id), max(musictbl.album_id), artworktbl.artwork FROM settbl"
				+ " LEFT JOIN membertbl ON membertbl.set_id = settbl._id LEFT JOIN musictbl ON musictbl._id = membertbl.music_id"
				+ " LEFT JOIN artworktbl ON artworktbl.set_id = settbl._id AND artworktbl.name = ''"
				+ " WHERE settbl._id >= ? GROUP BY settbl._id ORDER BY settbl.sort_index, settbl._id",
				new String[] { withFavourite ? "1" : "2" });
		while (cursor.moveToNext()) {
			MusicSet set = new MusicSet(cursor.getInt(0));
			// The favourites row is created without a name, so its name comes from resources.
			set.setName(set.getId() == 1 ? context.getString(R.string.favourite) : cursor.getString(1));
			set.setSortIndex(cursor.getInt(2));
			set.setCount(cursor.getInt(3));
			set.setAlbumId(cursor.getInt(4));
			set.setArtworkPath(cursor.getString(5));
			sets.add(set);
		}
		cursor.close();
		return sets;
	}

	public boolean hasPlaylist(String name) {
		// _id > 1 leaves out the favourites, so only user playlist names are checked.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT _id FROM settbl WHERE _id > 1 AND name = ?", new String[] { name });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/** A new empty playlist, placed after the others. */
	public MusicSet insertPlaylist(String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The maximum is taken over all sets, including the favourites at 0. With indexes 0, 1 and
		// 2 in use, the new playlist gets 3.
		Cursor cursor = db.rawQuery("SELECT max(sort_index) FROM settbl", null);
		cursor.moveToFirst();
		int sortIndex = cursor.getInt(0) + 1;
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("sort_index", sortIndex);
		// The row id from insert becomes the set's id. AUTOINCREMENT keeps ids after 1 and never
		// reuses one.
		MusicSet set = new MusicSet((int) db.insert("settbl", null, values));
		set.setName(name);
		set.setSortIndex(sortIndex);
		return set;
	}

	public void renamePlaylist(MusicSet set, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Only the stored name and the passed object change. No cache holds playlist names.
		helper.getWritableDatabase().update("settbl", values, "_id = ?", new String[] { String.valueOf(set.getId()) });
		set.setName(name);
	}

	public synchronized void deletePlaylist(MusicSet set) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { String.valueOf(set.getId()) };
		// The set, its members and its artwork go in one transaction. endTransaction commits only
		// because setTransactionSuccessful ran first.
		db.beginTransaction();
		db.delete("settbl", "_id = ?", args);
		db.delete("membertbl", "set_id = ?", args);
		db.delete("artworktbl", "set_id = ?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
		// Only the count entry needs dropping, because getPlaylists reads the database on every
		// call.
		counts.remove(set.getId());
	}

	/** Appends the songs that the favourites or a playlist does not hold yet. */
	public synchronized void addMusicToSet(List<Music> list, MusicSet set) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A set with no members yields NULL, which is read as 0, so its first song gets index 1.
		Cursor cursor = db.rawQuery("SELECT max(sort_index) FROM membertbl WHERE set_id = ?", new String[] { String.valueOf(set.getId()) });
		cursor.moveToFirst();
		int sortIndex = cursor.getInt(0);
		cursor.close();
		db.beginTransaction();
		for (Music music : list) {
			ContentValues values = new ContentValues();
			values.put("set_id", set.getId());
			values.put("music_id", music.getId());
			// Indexes grow even for songs the insert ignores. With a maximum of 4 and three songs,
			// the songs get 5, 6 and 7, and a duplicate leaves a gap while the order still holds.
			values.put("sort_index", ++sortIndex);
			db.insertWithOnConflict("membertbl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		counts.remove(set.getId());
	}

	/** Takes songs out of the favourites, a playlist or the recent plays (-2). */
	public synchronized void removeMusicFromSet(List<Music> list, MusicSet set) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		for (Music music : list) {
			// -2 is the only id that means the recent plays. Every other id removes rows from
			// membertbl.
			if (set.getId() == -2) {
				db.delete("recenttbl", "music_id = ?", new String[] { String.valueOf(music.getId()) });
			} else {
				db.delete("membertbl", "set_id = ? AND music_id = ?", new String[] { String.valueOf(set.getId()), String.valueOf(music.getId()) });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		counts.remove(set.getId());
	}

	public synchronized void addRecentPlay(Music music) {
		ContentValues values = new ContentValues();
		values.put("music_id", music.getId());
		values.put("play_time", System.currentTimeMillis());
		// REPLACE keeps one row per song with the newest time, so the song moves to the top of the
		// recent list.
		helper.getWritableDatabase().insertWithOnConflict("recenttbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		counts.remove(-2);
	}

	/** Stores the list's order as the set's order. */
	public void saveOrder(List<Music> list, int setId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// Sets the indexes 1 to n in list order. Members that are not in the list keep their old
		// index. Counts stay valid because the membership does not change.
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("sort_index", i + 1);
			db.update("membertbl", values, "set_id = ? AND music_id = ?", new String[] { String.valueOf(setId), String.valueOf(list.get(i).getId()) });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** Stores each playlist's sort index. */
	public void updatePlaylistOrder(List<MusicSet> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// Writes each object's getSortIndex as it stands. The caller must have numbered the sets
		// already.
		for (MusicSet set : list) {
			ContentValues values = new ContentValues();
			values.put("sort_index", set.getSortIndex());
			db.update("settbl", values, "_id = ?", new String[] { String.valueOf(set.getId()) });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public boolean isFavourite(int musicId) {
		// Looks up membership in set 1 only.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT music_id FROM membertbl WHERE set_id = 1 AND music_id = ?", new String[] { String.valueOf(musicId) });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/** The chosen artwork of a playlist or grouped set; null goes back to the songs' artwork. */
	public synchronized void setArtwork(MusicSet set, String path) {
		// The key must match the reads. Grouped sets join artwork on their name, and getPlaylists
		// joins on the empty name.
		String name = set.getId() <= -4 ? set.getName() : "";
		SQLiteDatabase db = helper.getWritableDatabase();
		if (path == null) {
			db.delete("artworktbl", "set_id = ? AND name = ?", new String[] { String.valueOf(set.getId()), name });
		} else {
			ContentValues values = new ContentValues();
			values.put("set_id", set.getId());
			values.put("name", name);
			values.put("artwork", path);
			db.insertWithOnConflict("artworktbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		// For a grouped kind this drops the whole kind, so the next getMusicSets reads the new
		// artwork. Playlists read theirs on every call.
		groups.remove(set.getId());
	}

	/**
	 * Removes the library songs that the scan did not find. The scanned list was read with the
	 * same filters, so songs that the filters now hide (short audio, ringtones) go too.
	 */
	public void removeInvalidMusic(boolean filterShort, boolean withRingtone, List<Music> scanned) {
		// Any library song whose id is not among the scanned ids is deleted. With a library of {1,
		// 2, 3} and a scan of {1, 3}, song 2 goes.
		Set<Integer> kept = new HashSet<Integer>();
		for (Music music : scanned) {
			kept.add(music.getId());
		}
		ArrayList<Music> gone = new ArrayList<Music>();
		// Reads the whole library through the same query as the all-songs list.
		for (Music music : getMusicList(-1)) {
			if (!kept.contains(music.getId())) {
				gone.add(music);
			}
		}
		// Caches are left as they are here. deleteMusic and insertMusic are the methods that clear
		// them.
		deleteRows(gone);
	}

	/**
	 * Deletes from musictbl only. Member and recent rows stay, and the JOINs in the song and count
	 * queries hide them.
	 */
	private void deleteRows(List<Music> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		for (Music music : list) {
			db.delete("musictbl", "_id = ?", new String[] { String.valueOf(music.getId()) });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** Removes songs from the library (and so from every set). */
	public synchronized void deleteMusic(List<Music> list) {
		deleteRows(list);
		groups.clear();
		counts.clear();
	}

	/**
	 * date_added is never set here, so updateMusic keeps a song's original date. folder is the
	 * parent directory: "/sdcard/Music/a.mp3" gives "/sdcard/Music".
	 */
	private static ContentValues toValues(Music music) {
		ContentValues values = new ContentValues();
		values.put("_id", music.getId());
		values.put("title", music.getTitle());
		values.put("path", music.getPath());
		values.put("size", music.getSize());
		values.put("duration", music.getDuration());
		values.put("album", music.getAlbum());
		values.put("album_id", music.getAlbumId());
		values.put("artist", music.getArtist());
		values.put("year", music.getYear());
		values.put("ringtone", music.isRingtone() ? 1 : 0);
		values.put("last_modified", music.getLastModified());
		values.put("genre", music.getGenre());
		values.put("folder", new File(music.getPath()).getParent());
		return values;
	}

	/** Adds songs that the library does not hold yet; they count as recently added. */
	public void insertMusic(List<Music> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long now = System.currentTimeMillis();
		db.beginTransaction();
		for (Music music : list) {
			ContentValues values = toValues(music);
			values.put("date_added", now);
			// IGNORE leaves a song with an existing _id untouched, date_added included, so only
			// new songs count as recently added.
			db.insertWithOnConflict("musictbl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// New songs join their groups and counts (the quick refresh does not regroup them).
		refreshMusicSets();
		refreshMusicCounts();
	}

	public void updateMusic(List<Music> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		for (Music music : list) {
			// A song with no row matching its id changes nothing. Neither cache is cleared here.
			db.update("musictbl", toValues(music), "_id = ?", new String[] { String.valueOf(music.getId()) });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** Drops the grouped sets, so they are grouped again from the songs when next asked for. */
	public synchronized void refreshMusicSets() {
		groups.clear();
	}

	/** Drops the kept counts, so they are counted again when next asked for. */
	public synchronized void refreshMusicCounts() {
		counts.clear();
	}

	public synchronized void onAlbumSortChanged() {
		// Only the album list depends on the album sort. The other kinds keep their cached lists.
		groups.remove(-5);
	}

	public synchronized void onArtistSortChanged() {
		// Only the artist list depends on the artist sort.
		groups.remove(-4);
	}
}
