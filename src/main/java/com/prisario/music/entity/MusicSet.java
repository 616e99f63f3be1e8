/*
 * Serializable description of a song set as listed and passed in bundles: an id, a name, a count,
 * artwork hints and a sort index, with plain accessors. equals follows the id scheme in the class
 * comment. Ids above -4 compare by id alone; lower ids also need the same name.
 */
package com.prisario.music.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A set of songs. Ids: 1 favourites, above 1 user playlists, -1 all music, -2 recent plays, -3
 * recently added, -4 artists, -5 albums, -6 folders (the name is the folder path), -8 genres.
 * The grouped sets (-4 and below) share their id, so their name tells them apart.
 */
public class MusicSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int count;
	private int albumId;
	private String artworkPath;
	private int sortIndex;

	public MusicSet() {
	}

	public MusicSet(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getArtworkPath() {
		return artworkPath;
	}

	public void setArtworkPath(String artworkPath) {
		this.artworkPath = artworkPath;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MusicSet)) {
			return false;
		}
		MusicSet other = (MusicSet) o;
		// Two sets with id -5 named "A" and "B" differ, while two sets with id 2 and different
		// names are equal. TextUtils.equals treats two null names as equal.
		return other.id == id && (id > -4 || TextUtils.equals(other.name, name));
	}

	@Override
	public int hashCode() {
		// Hashing by the id alone stays consistent with equals, since equal sets always share an
		// id; grouped sets with the same id simply share a hash.
		return id;
	}
}
