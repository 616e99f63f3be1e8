/*
 * Holds the queue as a private list and keeps playingIndex on the same song through every change.
 * setMusicList, enqueue, remove, clear, move and updateMusic all adjust the index along with the
 * list. getNextIndex, getPreviousIndex and getRandomIndex only compute an index, which
 * setPlayingIndex then applies. The play mode is restored from AppSettings at construction and
 * written back by changePlayMode, and queued songs are matched by id through Music.equals.
 */
package com.prisario.music.model.player;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.FavouriteManager;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.CoverPlaceholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The one play state: the queue, the set it came from, the playing index, the play mode and the
 * player. MusicPlayService changes it on the main thread; screens and widgets read it from any
 * thread, so every access is synchronized and getMusicList() hands out a copy.
 */
public class PlayManager {

	private final MusicPlayer player = new MusicPlayer();
	private final Random random = new Random();
	private ArrayList<Music> musicList;
	private MusicSet currentMusicSet;
	private int playingIndex;
	private PlayMode playMode;

	/**
	 * The queue starts as all music, at its first song.
	 */
	public PlayManager(Context context) {
		int mode = AppSettings.getInstance().getPlayMode();
		// A stored mode outside the PlayMode range falls back to the first mode.
		playMode = PlayMode.values()[mode >= 0 && mode < PlayMode.values().length ? mode : 0];
		currentMusicSet = CoverPlaceholder.getDefaultMusicSet(context);
		musicList = FavouriteManager.getInstance().getMusicList(-1);
		// The player only chooses the song here and loads nothing until its first start; with an
		// empty library the song is null.
		player.setMusic(getCurrentMusic());
	}

	public synchronized ArrayList<Music> getMusicList() {
		return new ArrayList<Music>(musicList);
	}

	/**
	 * Null only while the queue is empty.
	 */
	public synchronized Music getCurrentMusic() {
		// The bounds check keeps an empty queue from throwing; playingIndex is 0 then.
		return playingIndex < musicList.size() ? musicList.get(playingIndex) : null;
	}

	public synchronized MusicSet getCurrentMusicSet() {
		return currentMusicSet;
	}

	public synchronized int getPlayingIndex() {
		return playingIndex;
	}

	public synchronized PlayMode getPlayMode() {
		return playMode;
	}

	public MusicPlayer getPlayer() {
		return player;
	}

	/**
	 * Makes the songs of set the queue, at music (its first song when music is null or not in it).
	 */
	public synchronized void setMusicList(MusicSet set, List<Music> list, Music music) {
		currentMusicSet = set;
		// Copied, so later changes to the caller's list leave the queue alone.
		musicList = new ArrayList<Music>(list);
		// indexOf gives -1 for a null or absent song, which Math.max turns into 0.
		playingIndex = Math.max(0, musicList.indexOf(music));
	}

	public synchronized void setPlayingIndex(int index) {
		// Out-of-range indexes, including the -1 from getNextIndex, are ignored.
		if (index >= 0 && index < musicList.size()) {
			playingIndex = index;
		}
	}

	/**
	 * Adds the songs that are not queued yet to the end of the queue.
	 */
	public synchronized void enqueue(List<Music> list) {
		for (Music music : list) {
			// Songs already queued by id are skipped, and so are repeats within the list, since
			// each add is seen by the next contains.
			if (!musicList.contains(music)) {
				musicList.add(music);
			}
		}
	}

	/**
	 * Removing the current song makes the song after it current (the first after the last).
	 */
	public synchronized void remove(Music music) {
		int index = musicList.indexOf(music);
		if (index < 0) {
			return;
		}
		musicList.remove(index);
		// Removing from a queue of 5 while playing index 3: removing index 1 moves playing to 2.
		// Removing index 3 keeps index 3, which now holds the next song. Removing the last song
		// while playing it wraps to 0.
		if (index < playingIndex) {
			playingIndex--;
		} else if (playingIndex >= musicList.size()) {
			playingIndex = 0;
		}
	}

	public synchronized void clear() {
		musicList.clear();
		playingIndex = 0;
	}

	/**
	 * Swaps two queue items, as the queue screen does with its own copy; the current song stays current.
	 */
	public synchronized void move(int from, int to) {
		if (from < 0 || to < 0 || from >= musicList.size() || to >= musicList.size()) {
			return;
		}
		// Playing index 2, move(2, 5) makes the playing index 5, and move(5, 2) would make it 2.
		Collections.swap(musicList, from, to);
		if (playingIndex == from) {
			playingIndex = to;
		} else if (playingIndex == to) {
			playingIndex = from;
		}
	}

	/**
	 * Puts the given copies in place of the equal queued songs; with keepOthers false the queued
	 * songs missing from the list leave the queue. The current song stays current while it is queued.
	 */
	public synchronized void updateMusic(List<Music> list, boolean keepOthers) {
		Music current = getCurrentMusic();
		ArrayList<Music> result = new ArrayList<Music>(musicList.size());
		for (Music music : musicList) {
			// Matching is by id, so an updated copy replaces the queued object at the same
			// position.
			int index = list.indexOf(music);
			if (index >= 0) {
				result.add(list.get(index));
			} else if (keepOthers) {
				result.add(music);
			}
		}
		int index = result.indexOf(current);
		if (index < 0) {
			// When the current song has left the queue, the same position is kept, clamped to the
			// new last index. An empty result gives -1, which becomes 0 below.
			index = Math.min(playingIndex, result.size() - 1);
		}
		musicList = result;
		playingIndex = Math.max(0, index);
	}

	/**
	 * The index to play after the current song: -1 when there is none. byUser is a tap on next, which
	 * leaves a repeated song and goes on after the last one.
	 */
	public synchronized int getNextIndex(boolean byUser) {
		int size = musicList.size();
		if (size == 0) {
			return -1;
		}
		if (playMode == PlayMode.SHUFFLE) {
			// Shuffle ignores byUser and avoids the current song unless the queue holds just one.
			return getRandomIndex();
		}
		if (playMode == PlayMode.SINGLE_LOOP && !byUser) {
			return playingIndex;
		}
		// In-order mode stops after the last song when it finishes on its own, while a tap on next
		// wraps to 0.
		if (playMode == PlayMode.IN_ORDER && !byUser && playingIndex == size - 1) {
			return -1;
		}
		// With size 4 and playing index 3, the next index is 0.
		return (playingIndex + 1) % size;
	}

	public synchronized int getPreviousIndex() {
		int size = musicList.size();
		// Adding size before the modulo keeps index 0 from going negative: size 4 and playing 0
		// give 3.
		return size == 0 ? -1 : (playingIndex + size - 1) % size;
	}

	/**
	 * A random index other than the playing one, when the queue has more than one song.
	 */
	public synchronized int getRandomIndex() {
		int size = musicList.size();
		if (size < 2) {
			// One song gives 0, and an empty queue gives -1.
			return size - 1;
		}
		// A draw from size - 1 slots, shifted up by one from the playing index on, skips the
		// playing song with equal odds for the others. With size 4 and playing index 1, the draws
		// 0, 1 and 2 become 0, 2 and 3.
		int index = random.nextInt(size - 1);
		return index >= playingIndex ? index + 1 : index;
	}

	public synchronized PlayMode changePlayMode() {
		playMode = playMode.next();
		// The ordinal stored here is what the constructor reads back.
		AppSettings.getInstance().setPlayMode(playMode.ordinal());
		return playMode;
	}
}
