/*
 * Serializable value holder for one song, passed between fragments in argument bundles. All fields
 * are plain getter and setter pairs. Only equals and hashCode carry logic, and both look at the id
 * alone, so two objects with different titles or paths but the same id count as the same song in
 * indexOf, contains and hashed collections.
 */
package com.prisario.music.entity;

import java.io.Serializable;

/**
 * One song of the library. Two songs are equal when their ids are, which the playlist import and
 * the list highlights rely on.
 */
public class Music implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The song's identity, and the only field that equals and hashCode read.
	 */
	private int id;
	private String title;
	private String path;
	private long size;
	private int duration;
	private String album;
	private int albumId;
	private String artist;
	private int year;
	private boolean ringtone;
	private long lastModified;
	private String genre;
	private String artworkPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public boolean isRingtone() {
		return ringtone;
	}

	public void setRingtone(boolean ringtone) {
		this.ringtone = ringtone;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getArtworkPath() {
		return artworkPath;
	}

	public void setArtworkPath(String artworkPath) {
		this.artworkPath = artworkPath;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof rejects null, so equals(null) is false.
		return o instanceof Music && ((Music) o).id == id;
	}

	@Override
	public int hashCode() {
		// Hashing by the id keeps hashCode consistent with equals: equal ids give equal hashes.
		return id;
	}
}
