/*
 * Summary of one device media album: cover image, display name, folder path and the paths of its
 * photos. photoList starts empty. photoCount is a separate field, so it need not match
 * photoList.size(). toString formats all but the list.
 */
package com.brinedor.photoplus.model;

import java.util.ArrayList;

public class MediaAlbumItem {
  public String coverImage;
  public String displayName;
  public String albumPath;
  public ArrayList<String> photoList;

  public int photoCount;

  public MediaAlbumItem() {
    photoList = new ArrayList<>();
  }

  @Override public String toString() {
    return String.format("displayName:%s,albumPath:%s,coverImage:%s,photoCount:%d", displayName,
        albumPath, coverImage, photoCount);
  }
}
