/*
 * Glide configuration hook. applyOptions sets where Glide keeps its view tags and the bitmap
 * format it prefers. registerComponents sends MFile models through ImageLoader, so they load as
 * InputStream data.
 */
package com.brinedor.photoplus.model;

import android.content.Context;

import com.brinedor.photoplus.R;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

public class CustomGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // A dedicated tag id leaves the views' plain setTag slot free for other code.
        ViewTarget.setTagId(R.id.glide_tag_id);

        // RGB_565 takes 2 bytes per pixel instead of 4, halving bitmap memory at the cost of the
        // alpha channel.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(MFile.class, InputStream.class, new ImageLoader.Factory());
    }
}
