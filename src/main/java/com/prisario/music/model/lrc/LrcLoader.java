/*
 * Turns a song into a time-sorted list of lyric lines for LrcView. loadLrc is the entry point:
 * getLines finds a file through findLrcFile, reads it with readText and hands the text to parse.
 * LrcView later calls findLine with the play position to pick the current line. The chosen file is
 * remembered per song path in a private SharedPreferences file, and is skipped in favour of the
 * search beside the song once it no longer exists.
 */
package com.prisario.music.model.lrc;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.IoUtils;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds and parses a song's .lrc lyrics: the file chosen in LrcSearchDialog, else the .lrc beside
 * the song with the same name. Lines look like "[01:02.50]text", with one or more time tags.
 */
public class LrcLoader {

    /**
     * Group 1 is minutes, group 2 seconds, and the optional group 3 a fraction of 1 to 3 digits
     * after a dot or colon; "[01:02.50]" gives 1, 02 and 50.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");
    // Song path -> lyrics file chosen for it.
    private static final String PREFS_NAME = "lrc_files";

    /** One line of lyrics, from time (ms) on. */
    static class Line implements Comparable<Line> {
        final int time;
        final String text;

        Line(int time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line other) {
            // Lines are ordered by time only. Collections.sort is stable, so lines with equal
            // times keep their file order.
            return time < other.time ? -1 : (time == other.time ? 0 : 1);
        }
    }

    /** Gives the view the song's lyrics (none for no song or no file). */
    public static void loadLrc(Music music, LrcView lrcView) {
        if (lrcView == null) {
            return;
        }
        // A null song gives an empty list, which LrcView shows as its empty text.
        lrcView.setLines(music == null ? Collections.<Line>emptyList() : getLines(music));
    }

    /** Keeps the file chosen for the song; it wins over a .lrc beside the song. */
    public static void setLrcFile(Music music, File file) {
        // Keyed by song path, the same key findLrcFile reads; a later call for that path replaces
        // the earlier choice.
        getPrefs().edit().putString(music.getPath(), file.getAbsolutePath()).apply();
    }

    static List<Line> getLines(Music music) {
        File file = findLrcFile(music);
        return file == null ? Collections.<Line>emptyList() : parse(readText(file));
    }

    /** Index of the last line starting at or before position; -1 before the first line. */
    static int findLine(List<Line> lines, int position) {
        int index = -1;
        // The loop stops at the first line after the position, which relies on the lines being
        // sorted. With times 0, 5000 and 9000, position 6000 gives 1 and position 9000 gives 2.
        for (int i = 0; i < lines.size() && lines.get(i).time <= position; i++) {
            index = i;
        }
        return index;
    }

    static File findLrcFile(Music music) {
        String chosen = getPrefs().getString(music.getPath(), null);
        // A chosen file that has been deleted or moved is ignored, though its entry stays stored.
        if (chosen != null && new File(chosen).isFile()) {
            return new File(chosen);
        }
        String path = music.getPath();
        int dot = path.lastIndexOf('.');
        // The extension is stripped only when the last dot follows the last separator, so
        // "/m/song.mp3" gives "/m/song" while "/a.b/song" is kept whole.
        String base = dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
        // Both cases are tried, lower case first, because file names may be case-sensitive.
        for (String ext : new String[]{".lrc", ".LRC"}) {
            File file = new File(base + ext);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** Lines sorted by time; a line with several time tags is sung at each of them. */
    static List<Line> parse(String text) {
        List<Line> lines = new ArrayList<Line>();
        // Rows split on \r\n, \n or a lone \r.
        for (String row : text.split("\\r?\\n|\\r")) {
            Matcher matcher = TIME_TAG.matcher(row.trim());
            List<Integer> times = new ArrayList<Integer>();
            int end = 0;
            // Tags are collected only while they sit back to back from the row's start. A tag
            // later in the text ends the loop and stays in the words, and a row with no leading
            // time tag adds no lines.
            while (matcher.find() && matcher.start() == end) {
                int fraction = 0;
                String digits = matcher.group(3);
                if (digits != null) {
                    // "5" is 500 ms, "50" is 500 ms, "500" is 500 ms.
                    fraction = Integer.parseInt(digits) * (digits.length() == 1 ? 100 : digits.length() == 2 ? 10 : 1);
                }
                // "[01:02.50]" gives (1*60 + 2)*1000 + 500 = 62500 ms.
                times.add((Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 1000 + fraction);
                end = matcher.end();
            }
            // The trimmed text after the last leading tag is shared by every time of the row; a
            // row of tags only gives empty lines.
            String words = row.trim().substring(end).trim();
            for (int time : times) {
                lines.add(new Line(time, words));
            }
        }
        Collections.sort(lines);
        return lines;
    }

    /** UTF-8, with or without a byte order mark. */
    private static String readText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copyStream(in, out, null, null);
            byte[] bytes = out.toByteArray();
            // The three UTF-8 byte order mark bytes are skipped when present.
            int start = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF ? 3 : 0;
            return new String(bytes, start, bytes.length - start, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure gives empty text, which parse turns into an empty list.
            return "";
        } finally {
            // Runs on both paths; in is still null here when opening the file failed.
            IoUtils.closeQuietly(in);
        }
    }

    private static SharedPreferences getPrefs() {
        // Opened through the application instance, so no activity is needed.
        return MyApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
