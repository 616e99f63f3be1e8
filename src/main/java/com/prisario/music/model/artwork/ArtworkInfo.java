/*
 * Serializable carrier for an artwork lookup. The type, set id and name are fixed at construction,
 * while the title and artist are public and are assigned afterwards.
 */
package com.prisario.music.model.artwork;

import java.io.Serializable;

/**
 * What ArtworkDialog needs to find and save the artwork of a set: the set's id and name, and the
 * title and artist shown as the dialog's heading.
 */
public class ArtworkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 1: the artwork of a set, the only kind the callers make. */
    public final int type;
    public final int setId;
    public final String name;
    /**
     * Null until the caller assigns it, as is artist.
     */
    public String title;
    public String artist;

    public ArtworkInfo(int type, int setId, String name) {
        this.type = type;
        this.setId = setId;
        this.name = name;
    }
}
