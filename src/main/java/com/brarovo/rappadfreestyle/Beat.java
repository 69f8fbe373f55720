package com.brarovo.rappadfreestyle;

/**
 * A beat served by the rhyme server: its id, shown name, artwork address and the address to play
 * it from.
 */
public class Beat {
    private int id;
    private String name;
    private String artworkUrl;
    private String slug;
    private String downloadUrl;

    public Beat(int id, String name, String artworkUrl, String slug, String downloadUrl) {
        this.id = id;
        this.name = name;
        this.artworkUrl = artworkUrl;
        this.slug = slug;
        this.downloadUrl = downloadUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
