package com.brinedor.photoplus.model;

import android.content.Context;

import com.brinedor.photoplus.R;

import java.io.InputStream;

import unnamed.rm;
import unnamed.rn;
import unnamed.sa;
import unnamed.xq;
import unnamed.yx;

public class CustomGlideModule implements xq {

    @Override
    public void applyOptions(Context context, rn builder) {

        yx.a(R.id.glide_tag_id);

        builder.a(sa.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, rm registry) {
        // Lets MFile models load as InputStreams via ImageLoader, whose fetcher decrypts the file
        // on read.
        registry.a(MFile.class, InputStream.class, new ImageLoader.Factory());
    }
}
