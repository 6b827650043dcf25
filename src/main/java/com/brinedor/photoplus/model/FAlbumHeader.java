package com.brinedor.photoplus.model;

import unnamed.csv;

@csv
public class FAlbumHeader {
    /**
     * Holds a subset of AlbumInfo fields: name, iconUrl and fileCount.
     */
    public String name;

    public String iconUrl;

    public int fileCount;

}
