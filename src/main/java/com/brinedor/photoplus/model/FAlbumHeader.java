/*
 * Album header fields for Firebase mapping; @IgnoreExtraProperties skips keys not listed here.
 */
package com.brinedor.photoplus.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class FAlbumHeader {
    public String name;

    public String iconUrl;

    public int fileCount;

}
