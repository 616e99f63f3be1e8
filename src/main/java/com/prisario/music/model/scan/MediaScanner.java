/*
 * Syncs the device's MediaStore audio and playlists into the library managed by FavouriteManager,
 * then gives the result to MusicPlayService. scan queries audio rows whose files exist and
 * classifies each against the stored list by case-insensitive path. New songs are inserted and
 * changed ones updated. It then imports new playlists, refreshes sets and counts, and reloads the
 * player list. refreshMedia is a shorter path that inserts every queried song without comparing.
 * Playlist import is incremental through a sync time stored in AppSettings. A static flag is
 * exposed through isScanning.
 */
package com.prisario.music.model.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.Audio.Playlists.Members;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.CursorUtils;
import com.lb.library.LogUtils;
import com.lb.library.TimeUtils;

import java.io.File;
import java.util.ArrayList;

public class MediaScanner {
    /**
     * Read by isScanning. Within this class it is only ever assigned false, in scan when no result
     * is requested.
     */
    private static boolean scanning = false;

    /**
     * Filled in by scan only when needResult is true. hiddenCount receives the number of changed
     * songs.
     */
    public static class ScanResult {
        public int totalCount;
        public int addedCount;
        public int skippedCount;
        public int hiddenCount;
    }

    // 0: path not known yet, 1: known path with changed data, 2: unchanged
    private static int compareSong(ArrayList<Music> existing, Music music) {
        // Linear search, so scan does one pass over the library per queried song. The first path
        // match decides the result, and music's path and title must be non-null because both are
        // dereferenced.
        for (Music known : existing) {
            if (known.getPath() != null && known.getPath().toLowerCase().equals(music.getPath().toLowerCase())) {
                return (known.getId() == music.getId() && music.getTitle().equals(known.getTitle()) && known.getSize() == music.getSize() && known.getDuration() == music.getDuration()) ? 2 : 1;
            }
        }
        return 0;
    }

    public static ScanResult scan(Context context, boolean needResult) {
        ScanResult scanResult = null;
        TimeUtils.markTime();
        boolean filterShort = AppSettings.getInstance().isFilterShortAudio();
        boolean withRingtone = !AppSettings.getInstance().isFilterRingtone();
        // Genres are loaded, which costs one extra MediaStore query per song.
        ArrayList<Music> songs = queryAudio(context, filterShort, withRingtone, true);
        FavouriteManager.getInstance().removeInvalidMusic(filterShort, withRingtone, songs);
        // Read after removeInvalidMusic, so the comparison sees the library as that call left it.
        ArrayList<Music> existing = FavouriteManager.getInstance().getMusicList(-1);
        ArrayList<Music> added = new ArrayList<Music>();
        ArrayList<Music> changed = new ArrayList<Music>();
        for (Music music : songs) {
            int comparison = compareSong(existing, music);
            if (comparison == 0) {
                added.add(music);
                // Appending the new song means a later row with the same path, ignoring case,
                // compares as 1 or 2 instead of being inserted twice.
                existing.add(music);
            } else if (comparison == 1) {
                changed.add(music);
            }
        }
        FavouriteManager.getInstance().insertMusic(added);
        FavouriteManager.getInstance().updateMusic(changed);
        // Runs after the inserts so that playlist members can be matched against a library that
        // already includes new songs.
        scanPlaylists(context);
        FavouriteManager.getInstance().refreshMusicSets();
        FavouriteManager.getInstance().refreshMusicCounts();
        // The library is re-read after every change instead of passing the query result.
        MusicPlayService.refreshMusicList(context, FavouriteManager.getInstance().getMusicList(-1));
        if (!needResult) {
            scanning = false;
        } else {
            scanResult = new ScanResult();
            scanResult.totalCount = countExistingFiles(context);
            scanResult.addedCount = added.size();
            scanResult.hiddenCount = changed.size();
            // This counts existing files that the filters or the file checks dropped. For example,
            // 120 existing files and 100 kept songs give 20.
            scanResult.skippedCount = scanResult.totalCount - songs.size();
        }
        return scanResult;
    }

    /**
     * Looks up the genre name on the "external" volume for one audio id. A null cursor, no rows or
     * an empty name all yield "Unknow".
     */
    private static String getGenreName(ContentResolver contentResolver, int audioId) {
        String genre = null;
        Cursor cursor = contentResolver.query(Genres.getContentUriForAudioId("external", audioId), new String[]{"name"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                genre = cursor.getString(0);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(genre)) {
            genre = "Unknow";
        }
        return genre;
    }

    /**
     * The selection always requires a positive size. With filterShort true and includeRingtone
     * false it becomes " _size > 0 and duration > 60000 and (is_ringtone = 0 or is_music = 1)",
     * keeping tracks over one minute that are either not ringtones or are also flagged as music.
     */
    private static ArrayList<Music> queryAudio(Context context, boolean filterShort, boolean includeRingtone, boolean loadGenre) {
        Cursor cursor = null;
        ArrayList<Music> songs = new ArrayList<Music>();
        String[] projection = new String[]{"_id", "title", "_data", "_size", "duration", "album", "album_id", "artist", "date_modified", "year", "is_ringtone", "is_music"};
        String selection = " _size > 0";
        if (filterShort) {
            selection = selection + " and duration > 60000";
        }
        if (!includeRingtone) {
            selection = selection + " and (is_ringtone = 0 or is_music = 1)";
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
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
                    music.setYear(cursor.getInt(9));
                    // A song is marked as a ringtone only when it is flagged as a ringtone and not
                    // as music.
                    music.setRingtone(cursor.getInt(10) == 1 && cursor.getInt(11) == 0);
                    File file = new File(music.getPath());
                    // Rows whose file is missing or is a directory are dropped, and the
                    // modification time comes from the file system, not from the cursor.
                    if (file.exists() && !file.isDirectory()) {
                        music.setLastModified(file.lastModified());
                        music.setGenre(loadGenre ? getGenreName(contentResolver, music.getId()) : "Unknow");
                        songs.add(music);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor, null);
        }
        LogUtils.log("MediaDatabase", String.valueOf(songs.size()));
        return songs;
    }

    public static void refreshMedia(Context context) {
        // Genres are looked up, and every queried song is passed on without comparing it to the
        // library.
        ArrayList<Music> songs = queryAudio(context, AppSettings.getInstance().isFilterShortAudio(), !AppSettings.getInstance().isFilterRingtone(), true);
        FavouriteManager.getInstance().insertMusic(songs);
        scanPlaylists(context);
        // The player gets the freshly queried list rather than the stored library.
        MusicPlayService.refreshMusicList(context, songs);
    }

    public static final boolean isScanning() {
        return scanning;
    }

    /**
     * Matches by exact name; entries with a null name never match.
     */
    public static boolean containsPlaylist(ArrayList<MusicSet> playlists, MusicSet musicSet) {
        for (MusicSet playlist : playlists) {
            if (playlist.getName() != null && playlist.getName().equals(musicSet.getName())) {
                return true;
            }
        }
        return false;
    }

    // Imports system playlists added since the last sync time
    public static void scanPlaylists(Context context) {
        ArrayList<MusicSet> playlists = new ArrayList<MusicSet>();
        long syncTime = AppSettings.getInstance().getPlaylistSyncTime();
        long latestTime = syncTime;
        String[] projection = {"_id", "name", "date_added"};
        // The strict ">" means a playlist added exactly at the stored time is not read again.
        Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI, projection, "date_added>" + syncTime, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MusicSet musicSet = new MusicSet();
                musicSet.setId(cursor.getInt(0));
                musicSet.setName(cursor.getString(1));
                // For example, with a stored time of 1000 and rows added at 1200 and 1500, 1500 is
                // saved.
                latestTime = Math.max(cursor.getLong(2), latestTime);
                // Names already in the library or already queued in this pass are skipped, so two
                // system playlists with the same name are imported once.
                if (!FavouriteManager.getInstance().hasPlaylist(musicSet.getName()) && !containsPlaylist(playlists, musicSet)) {
                    playlists.add(musicSet);
                }
            }
            cursor.close();
        }
        // The new sync time is stored before the members are imported, even when no playlist was
        // found.
        AppSettings.getInstance().setPlaylistSyncTime(latestTime);
        if (!playlists.isEmpty()) {
            ArrayList<Music> members = new ArrayList<Music>();
            ArrayList<Music> allMusic = FavouriteManager.getInstance().getMusicList(-1);
            projection = new String[]{"audio_id"};
            for (MusicSet playlist : playlists) {
                // Members are added under the id of the newly inserted library playlist, not the
                // MediaStore id.
                int playlistId = FavouriteManager.getInstance().insertPlaylist(playlist.getName()).getId();
                members.clear();
                cursor = context.getContentResolver().query(Members.getContentUri("external", playlist.getId()), projection, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Music music = new Music();
                        music.setId(cursor.getInt(0));
                        // Only the id is set here, so matching relies on Music.equals against the
                        // library list. Tracks missing from the library are left out.
                        if (allMusic.contains(music)) {
                            members.add(music);
                        }
                    }
                    // Called for every playlist whose member cursor opened, even when no members
                    // matched.
                    FavouriteManager.getInstance().addMusicToSet(members, new MusicSet(playlistId));
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts all external audio rows whose _data path exists, with no duration, ringtone or
     * directory filter. An exception stops counting and returns the partial count.
     */
    private static int countExistingFiles(Context context) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (new File(cursor.getString(0)).exists()) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor, null);
        }
        return count;
    }
}
