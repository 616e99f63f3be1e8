package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in of Android's media store provider (authority "media") for Robolectric, which has none.
 * It answers from its own SQLite rows: audio media, genres per audio, playlists with their
 * members, and album art (a file path kept per album). Like the host's media scanner it adds the
 * audio files of a file or folder named by an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, or given
 * to scanFolder.
 */
public class MediaStoreStub extends ContentProvider {

	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final int AUDIO_GENRES = 3;
	private static final int GENRES = 4;
	private static final int GENRE_MEMBERS = 5;
	private static final int PLAYLISTS = 6;
	private static final int PLAYLIST_ID = 7;
	private static final int PLAYLIST_MEMBERS = 8;
	private static final int ALBUM_ART = 9;
	private static final int ALBUM_ART_ID = 10;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".amr", ".mid", ".wma" };

	static {
		MATCHER.addURI("media", "*/audio/media", AUDIO);
		MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
		MATCHER.addURI("media", "*/audio/media/#/genres", AUDIO_GENRES);
		MATCHER.addURI("media", "*/audio/genres", GENRES);
		MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
		MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
		MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
		MATCHER.addURI("media", "*/audio/albumart", ALBUM_ART);
		MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART_ID);
	}

	private SQLiteDatabase db;

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			scanFolder(new File(intent.getData().getPath()));
		}
	};

	@Override
	public boolean onCreate() {
		// The database lives in memory, so its rows last only as long as this provider instance,
		// while Android's media store keeps them in a database file.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _size INTEGER, duration INTEGER,"
				+ " album TEXT, album_id INTEGER, artist TEXT, year INTEGER, date_added INTEGER, date_modified INTEGER,"
				+ " is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE audio_genres (genre_id INTEGER, audio_id INTEGER)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date_added INTEGER)");
		db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		getContext().registerReceiver(scanReceiver, filter);
		return true;
	}

	private static String id(Uri uri, int index) {
		return uri.getPathSegments().get(index);
	}

	private static String and(String selection, String condition) {
		return selection == null || selection.isEmpty() ? condition : "(" + selection + ") AND " + condition;
	}

	private static String[] plus(String[] args, String arg) {
		int length = args == null ? 0 : args.length;
		String[] all = new String[length + 1];
		if (args != null) {
			System.arraycopy(args, 0, all, 0, length);
		}
		all[length] = arg;
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case AUDIO:
			return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
		case AUDIO_ID:
			return db.query("audio", projection, and(selection, "_id = ?"), plus(selectionArgs, id(uri, 3)), null, null, sortOrder);
		case AUDIO_GENRES:
			return db.query("genres JOIN audio_genres ON audio_genres.genre_id = genres._id", projection,
					and(selection, "audio_genres.audio_id = ?"), plus(selectionArgs, id(uri, 3)), null, null, sortOrder);
		case GENRES:
			return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
		case GENRE_MEMBERS:
			return db.query("audio_genres JOIN audio ON audio._id = audio_genres.audio_id", projection,
					and(selection, "audio_genres.genre_id = ?"), plus(selectionArgs, id(uri, 3)), null, null, sortOrder);
		case PLAYLISTS:
			return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
		case PLAYLIST_ID:
			return db.query("playlists", projection, and(selection, "_id = ?"), plus(selectionArgs, id(uri, 3)), null, null, sortOrder);
		case PLAYLIST_MEMBERS:
			return db.query("playlist_members", projection, and(selection, "playlist_id = ?"), plus(selectionArgs, id(uri, 3)),
					null, null, sortOrder == null ? "play_order" : sortOrder);
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long now = System.currentTimeMillis() / 1000;
		String table;
		switch (MATCHER.match(uri)) {
		case AUDIO:
			table = "audio";
			if (!row.containsKey("date_added")) {
				row.put("date_added", now);
			}
			if (!row.containsKey("date_modified")) {
				row.put("date_modified", new File(row.getAsString("_data")).lastModified() / 1000);
			}
			break;
		case GENRES:
			table = "genres";
			break;
		case GENRE_MEMBERS:
			table = "audio_genres";
			row.put("genre_id", id(uri, 3));
			break;
		case PLAYLISTS:
			table = "playlists";
			if (!row.containsKey("date_added")) {
				row.put("date_added", now);
			}
			break;
		case PLAYLIST_MEMBERS:
			table = "playlist_members";
			row.put("playlist_id", id(uri, 3));
			break;
		case ALBUM_ART:
			db.insertWithOnConflict("album_art", null, row, SQLiteDatabase.CONFLICT_REPLACE);
			return ContentUris.withAppendedId(uri, row.getAsLong("album_id"));
		default:
			return null;
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, row));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case AUDIO:
			return deleteAudio(selection, selectionArgs);
		case AUDIO_ID:
			return deleteAudio(and(selection, "_id = ?"), plus(selectionArgs, id(uri, 3)));
		case GENRE_MEMBERS:
			return db.delete("audio_genres", and(selection, "genre_id = ?"), plus(selectionArgs, id(uri, 3)));
		case PLAYLISTS:
			return deletePlaylists(selection, selectionArgs);
		case PLAYLIST_ID:
			return deletePlaylists(and(selection, "_id = ?"), plus(selectionArgs, id(uri, 3)));
		case PLAYLIST_MEMBERS:
			return db.delete("playlist_members", and(selection, "playlist_id = ?"), plus(selectionArgs, id(uri, 3)));
		case ALBUM_ART_ID:
			return db.delete("album_art", "album_id = ?", new String[] { id(uri, 3) });
		default:
			return 0;
		}
	}

	/** Deleted audio leaves its genres and playlists too. */
	private int deleteAudio(String selection, String[] selectionArgs) {
		String gone = "(SELECT _id FROM audio WHERE " + (selection == null ? "1" : selection) + ")";
		db.delete("audio_genres", "audio_id IN " + gone, selectionArgs);
		db.delete("playlist_members", "audio_id IN " + gone, selectionArgs);
		return db.delete("audio", selection, selectionArgs);
	}

	private int deletePlaylists(String selection, String[] selectionArgs) {
		String gone = "(SELECT _id FROM playlists WHERE " + (selection == null ? "1" : selection) + ")";
		db.delete("playlist_members", "playlist_id IN " + gone, selectionArgs);
		return db.delete("playlists", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// No row is ever changed and 0 is returned, unlike Android's media provider, which applies
		// the values to matching rows and returns their count.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, where Android's media provider returns the MIME type of its
		// content URIs.
		return null;
	}

	/** The album's art file, as content://media/external/audio/albumart/<albumId>. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only album art opens here, and an audio media URI throws FileNotFoundException, while
		// Android's provider opens the audio file itself.
		if (MATCHER.match(uri) == ALBUM_ART_ID) {
			Cursor cursor = db.query("album_art", new String[] { "_data" }, "album_id = ?", new String[] { id(uri, 3) }, null, null, null);
			String path = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			if (path != null) {
				return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	/**
	 * Adds the audio file, or the audio files under the folder, that are not in the store yet:
	 * the title from the file name, the folder's name as the album, the duration from a WAV
	 * header or else estimated from the size at 128 kbit/s.
	 */
	public void scanFolder(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					scanFolder(child);
				}
			}
			return;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || !isAudio(name.substring(dot).toLowerCase(Locale.US))) {
			return;
		}
		Cursor cursor = db.query("audio", new String[] { "_id" }, "_data = ?", new String[] { file.getAbsolutePath() }, null, null, null);
		boolean known = cursor.moveToFirst();
		cursor.close();
		if (known) {
			return;
		}
		String album = file.getParentFile().getName();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		// Android's media scanner reads the title, artist and duration from the file's own tags.
		// Here they come from the file name, a fixed artist and the file size.
		values.put("title", name.substring(0, dot));
		values.put("_size", file.length());
		values.put("duration", duration(file));
		values.put("album", album);
		values.put("album_id", albumId(album));
		values.put("artist", "<unknown>");
		insert(Uri.parse("content://media/external/audio/media"), values);
	}

	private static boolean isAudio(String extension) {
		for (String audio : AUDIO_EXTENSIONS) {
			if (audio.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	/** The album's id among the stored rows, or the next free one. */
	private long albumId(String album) {
		Cursor cursor = db.rawQuery("SELECT album_id FROM audio WHERE album = ?", new String[] { album });
		long id = -1;
		if (cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}
		cursor.close();
		if (id < 0) {
			cursor = db.rawQuery("SELECT ifnull(max(album_id), 0) + 1 FROM audio", null);
			cursor.moveToFirst();
			id = cursor.getLong(0);
			cursor.close();
		}
		return id;
	}

	private static long duration(File file) {
		if (file.getName().toLowerCase(Locale.US).endsWith(".wav")) {
			DataInputStream in = null;
			try {
				// RIFF header: byte rate at offset 28, then the "data" chunk's size at 40.
				in = new DataInputStream(new FileInputStream(file));
				byte[] header = new byte[44];
				in.readFully(header);
				long byteRate = littleEndian(header, 28);
				long dataSize = littleEndian(header, 40);
				if (byteRate > 0) {
					return dataSize * 1000 / byteRate;
				}
			} catch (IOException e) {
				// not a readable WAV header: estimated below
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.length() * 8 * 1000 / 128000;
	}

	private static long littleEndian(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFFL) | (bytes[offset + 1] & 0xFFL) << 8 | (bytes[offset + 2] & 0xFFL) << 16 | (bytes[offset + 3] & 0xFFL) << 24;
	}
}
