package com.brinedor.photoplus.model;

import android.content.Context;

import java.io.InputStream;

import unnamed.sj;
import unnamed.ua;
import unnamed.uj;
import unnamed.uk_2;

public class ImageLoader implements uj<MFile, InputStream> {

  /**
   * Height and width are ignored; the fetcher reads the whole file at model.path.
   */
  @Override public sj<InputStream> getResourceFetcher(MFile model, int height, int width) {
    return new ImageDataFetcher(model.path);
  }

  public static class Factory implements uk_2<MFile, InputStream> {

    @Override public uj<MFile, InputStream> build(Context context,
        ua factories) {
      return new ImageLoader();
    }

    /**
     * Nothing to release.
     */
    @Override public void teardown() {
    }
  }
}
