/*
 * Glide model loader that turns an MFile into an ImageDataFetcher for its path. The requested
 * height and width are ignored, so every target size reads the full file. Factory builds a new
 * stateless loader on each build call and has nothing to release in teardown.
 */
package com.brinedor.photoplus.model;

import android.content.Context;

import java.io.InputStream;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class ImageLoader implements ModelLoader<MFile, InputStream> {

  @Override public DataFetcher<InputStream> getResourceFetcher(MFile model, int height, int width) {
    // A null path reaches fetchStream, which returns null instead of a stream.
    return new ImageDataFetcher(model.path);
  }

  public static class Factory implements ModelLoaderFactory<MFile, InputStream> {

    @Override public ModelLoader<MFile, InputStream> build(Context context,
        GenericLoaderFactory factories) {
      return new ImageLoader();
    }

    @Override public void teardown() {
    }
  }
}
