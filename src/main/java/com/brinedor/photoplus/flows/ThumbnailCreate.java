/*
 * Makes a JPEG thumbnail of an image file. Glide decodes the source path into a bitmap sized to a
 * square one third of the screen width, bypassing its memory and disk caches. The bitmap is then
 * written to the target path at JPEG quality 90.
 */
package com.brinedor.photoplus.flows;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.UIUtil;

import java.io.FileOutputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ThumbnailCreate extends FlowPoint {

	final  String key_srcpath = "srcpath";
	final String key_tarpath = "tarpath";
	
	public ThumbnailCreate() {
	}

	@Override
	public void run(FlowBox flow) throws Exception {
		
		String srcpath = flow.getVarString(params.get(key_srcpath));
		String tarpath = flow.getVarString(params.get(key_tarpath));
		
		// get() blocks the calling thread until the bitmap is ready, and decoding errors propagate
		// out of run.
		Bitmap b = (Bitmap) Glide
				.with(YMApplication.getInstance().getApplicationContext()).load("file://" + srcpath)
				.asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontTransform()
				.into(UIUtil.width/3, UIUtil.width/3).get();
		
		if (b != null) {
			// Write errors are reported to the crash reporter and not rethrown, so the flow still
			// continues. The bitmap is recycled in every case once the write is done.
			try (FileOutputStream fos = new FileOutputStream(tarpath)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} catch (Exception e) {
				Crashlytics.logException(new Exception("thumbnailCreate error:"+e));
			}finally {
			    if (b != null && !b.isRecycled()) {
			        b.recycle();
			    }
			}
			
		}
		
		flow.notifyFlowContinue();
	}

}
