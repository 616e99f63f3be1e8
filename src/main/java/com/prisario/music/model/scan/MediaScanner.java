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
import java.util.Iterator;

public class MediaScanner {
    /**
     * Never set to true here, so isScanning() reports false unless other code sets it.
     */
    private static boolean scanning = false;

    public static class ScanResult {
        public int totalCount;
        public int addedCount;
        public int skippedCount;
        public int hiddenCount;
    }

    // 0: path not known yet, 1: known path with changed data, 2: unchanged
    private static int compareSong(ArrayList<Music> arrayList, Music music) {
        int i = 1;
        for (Music music2 : arrayList) {
            // Paths match case-insensitively, so a path differing only in letter case counts as
            // the same song. The scanned song's path and title must be non-null.
            if (music2.getPath() != null && music2.getPath().toLowerCase().equals(music.getPath().toLowerCase())) {
                // A known path counts as unchanged only when id, title, size and duration all
                // match.
                int i2 = (music2.getId() == music.getId() && music.getTitle().equals(music2.getTitle()) && music2.getSize() == music.getSize() && music2.getDuration() == music.getDuration()) ? 2 : i;
                return i2;
            }
        }
        i = 0;
        return i;
    }

    public static ScanResult scan(Context context, boolean needResult) {
        ScanResult scanResult = null;
        TimeUtils.markTime();
        boolean filterShort = AppSettings.getInstance().isFilterShortAudio();
        boolean includeRingtone = !AppSettings.getInstance().isFilterRingtone();
        boolean withRingtone = includeRingtone;
        ArrayList<Music> queryAudio = queryAudio(context, filterShort, withRingtone, true);
        // Runs before the library list is read, so the comparison below uses what remains after
        // it.
        FavouriteManager.getInstance().removeInvalidMusic(filterShort, withRingtone, queryAudio);
        ArrayList<Music> existing = FavouriteManager.getInstance().getMusicList(-1);
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        Iterator it = queryAudio.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Music music = (Music) it.next();
            int compareSong = compareSong(existing, music);
            if (compareSong == 0) {
                arrayList.add(music);
                // Adding the new song to the comparison list means a second row with the same path
                // in this scan compares as known, so it is not queued for insert twice.
                existing.add(music);
            } else if (compareSong == 1) {
                arrayList2.add(music);
            }
        }
        FavouriteManager.getInstance().insertMusic(arrayList);
        FavouriteManager.getInstance().updateMusic(arrayList2);
        scanPlaylists(context);
        FavouriteManager.getInstance().refreshMusicSets();
        FavouriteManager.getInstance().refreshMusicCounts();
        MusicPlayService.refreshMusicList(context, FavouriteManager.getInstance().getMusicList(-1));
        if (!needResult) {
            scanning = false;
        } else {
            scanResult = new ScanResult();
            scanResult.totalCount = countExistingFiles(context);
            scanResult.addedCount = arrayList.size();
            scanResult.hiddenCount = arrayList2.size();
            // Files on disk among all MediaStore rows, minus those passing the filters; e.g. 120
            // existing and 100 queried gives 20 skipped.
            scanResult.skippedCount = scanResult.totalCount - queryAudio.size();
        }
        return scanResult;
    }

    private static String getGenreName(ContentResolver contentResolver, int i) {
        String str = null;
        // One extra query per song, so genre loading costs a round trip per row.
        Cursor query = contentResolver.query(Genres.getContentUriForAudioId("external", i), new String[]{"name"}, null, null, null);
        if (query != null) {
            if (query.moveToFirst() && query.getCount() > 0) {
                str = query.getString(0);
            }
            query.close();
        }
        if (TextUtils.isEmpty(str)) {
            // Missing or empty genres get the same placeholder used when genres are not loaded.
            str = "Unknow";
        }
        return str;
    }

    private static ArrayList<Music> queryAudio(Context context, boolean filterShort, boolean includeRingtone, boolean loadGenre) {
        Cursor query = null;
        Music music;
        ArrayList arrayList = new ArrayList();
        String[] strArr = new String[]{"_id", "title", "_data", "_size", "duration", "album", "album_id", "artist", "date_modified", "year", "is_ringtone", "is_music"};
        String str = " _size > 0";
        if (filterShort) {
            // Duration is in milliseconds, so this keeps only songs longer than one minute.
            str = str + " and duration > 60000";
        }
        if (!includeRingtone) {
            // A ringtone is still kept if it is also flagged as music.
            str = str + " and (is_ringtone = 0 or is_music = 1)";
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            query = contentResolver.query(Media.EXTERNAL_CONTENT_URI, strArr, str, null, null);
            if (query != null && query.getCount() > 0) {
                while (query.moveToNext()) {
                    music = new Music();
                    music.setId(query.getInt(0));
                    music.setTitle(query.getString(1));
                    music.setPath(query.getString(2));
                    music.setSize(query.getLong(3));
                    music.setDuration(query.getInt(4));
                    music.setAlbum(query.getString(5));
                    music.setAlbumId(query.getInt(6));
                    music.setArtist(query.getString(7));
                    music.setYear(query.getInt(9));
                    // Matches the filter above: only a ringtone that is not also music is marked
                    // as one.
                    music.setRingtone(query.getInt(10) == 1 && query.getInt(11) == 0);
                    File file = new File(music.getPath());
                    // Rows whose file is gone or is a directory are dropped.
                    if (file.exists() && !file.isDirectory()) {
                        music.setLastModified(file.lastModified());
                        music.setGenre(loadGenre ? getGenreName(contentResolver, music.getId()) : "Unknow");
                        arrayList.add(music);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(query, null);
        }
        LogUtils.log("MediaDatabase", String.valueOf(arrayList.size()));
        return arrayList;
    }

    public static void refreshMedia(Context context) {
        // Genres are looked up, and every queried song is passed on without comparing it to the
        // library.
        ArrayList queryAudio = queryAudio(context, AppSettings.getInstance().isFilterShortAudio(), !AppSettings.getInstance().isFilterRingtone(), true);
        FavouriteManager.getInstance().insertMusic(queryAudio);
        scanPlaylists(context);
        MusicPlayService.refreshMusicList(context, queryAudio);
    }

    public static final boolean isScanning() {
        return scanning;
    }

    public static boolean containsPlaylist(ArrayList<MusicSet> arrayList, MusicSet musicSet) {
        boolean z = true;
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                z = false;
                break;
            }
            MusicSet musicSet2 = (MusicSet) it.next();
            // Exact, case-sensitive name match; entries with a null name never match.
            if (musicSet2.getName() != null && musicSet2.getName().equals(musicSet.getName())) {
                break;
            }
        }
        return z;
    }

    // Imports system playlists added since the last sync time
    public static void scanPlaylists(Context context) {
        long playlistId;
        ArrayList arrayList = new ArrayList();
        long syncTime = AppSettings.getInstance().getPlaylistSyncTime();
        long latestTime = syncTime;
        String[] strArr = {"_id", "name", "date_added"};
        // Only playlists added strictly after the stored sync time are read.
        Cursor query = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI, strArr, "date_added>" + syncTime, null, null);
        if (query != null) {
            while (query.moveToNext()) {
                MusicSet musicSet = new MusicSet();
                musicSet.setId(query.getInt(0));
                musicSet.setName(query.getString(1));
                // Tracks the newest time over every row, including skipped duplicates, so they are
                // not read again next sync.
                latestTime = Math.max(query.getLong(2), latestTime);
                // The first playlist with a given name wins; names already in the app are skipped.
                if (!FavouriteManager.getInstance().hasPlaylist(musicSet.getName()) && !containsPlaylist(arrayList, musicSet)) {
                    arrayList.add(musicSet);
                }
            }
            query.close();
        }
        // Saved even when nothing is imported. If the query returns null, the stored time is
        // written back unchanged.
        AppSettings.getInstance().setPlaylistSyncTime(latestTime);
        if (!arrayList.isEmpty()) {
            ArrayList arrayList2 = new ArrayList();
            ArrayList allMusic = FavouriteManager.getInstance().getMusicList(-1);
            strArr = new String[]{"audio_id"};
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                MusicSet musicSet2 = (MusicSet) it.next();
                // Members go under the app's own playlist id, not the MediaStore id.
                playlistId = (long) FavouriteManager.getInstance().insertPlaylist(musicSet2.getName()).getId();
                arrayList2.clear();
                query = context.getContentResolver().query(Members.getContentUri("external", (long) musicSet2.getId()), strArr, null, null, null);
                if (query != null) {
                    while (query.moveToNext()) {
                        Music music = new Music();
                        music.setId(query.getInt(0));
                        // The probe carries only the audio id; membership relies on Music equality
                        // against the library list.
                        if (allMusic.contains(music)) {
                            arrayList2.add(music);
                        }
                    }
                    FavouriteManager.getInstance().addMusicToSet(arrayList2, new MusicSet((int) playlistId));
                    query.close();
                }
            }
        }
    }

    private static int countExistingFiles(Context context) {
        String[] strArr = new String[]{"_data"};
        Cursor cursor = null;
        int i = 0;
        try {
            // No size, duration or ringtone filter here, unlike queryAudio.
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, strArr, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (new File(cursor.getString(0)).exists()) {
                        i++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor, null);
        }
        return i;
    }
}
