/*
 * Supplies a list of files to an ImportTask through getNext and relays each of its callbacks,
 * including the cancel check, to a FileImportListener. createThumbnail writes a square JPEG
 * preview of a source image and leaves it unencrypted.
 */
package com.brinedor.photoplus.common;

import android.graphics.Bitmap;

import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.model.FileInfo;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;

public class FileImport {

	public static interface FileImportListener {
		void onOneStart(FileInfo file);

		void onProgress(FileInfo file, int percent);

		void onOneFinish(FileInfo tempFile);

		void onError(FileInfo tempFile, Exception e);

		void onFinish();

		boolean isCanceled();
	}

	public static void importFiles(List<FileInfo> files, final FileImportListener listener) {

		final Vector<FileInfo> files2 = new Vector<>();
		// Copies the list so later changes to the caller's list do not affect this import.
		files2.addAll(files);

		new ImportTask() {
			// Cursor into files2; getNext hands out each item once in list order and returns null
			// after the last, e.g. two files give A, then B, then null.
			int index = 0;

			@Override
			public FileInfo getNext() {
				FileInfo file = null;
				if (index < files2.size()) {
					file = files2.get(index);
					index ++;
				}
				return file;
			}

			@Override
			public void onFinish(FileInfo tempFile) {
				listener.onOneFinish(tempFile);
			}

			@Override
			public void onComplete() {
				listener.onFinish();
			}

			@Override
			public void onError(FileInfo tempFile, Exception e) {
				listener.onError(tempFile, e);
			}

			@Override
			public void onStart(FileInfo tempFile) {
				listener.onOneStart(tempFile);
			}

			@Override
			public void onProgress(FileInfo tempFile, int percent) {
				listener.onProgress(tempFile, percent);
			}

			@Override
			public boolean isCanceled() {
				// The cancel state comes from the listener; this task keeps none of its own.
				return listener.isCanceled();
			}
		}.start();
	}

	public static void createThumbnail(String sourcePath, String thumbPath) throws InterruptedException, ExecutionException {
		// get() blocks until Glide decodes the image scaled to a third of UIUtil.width per side.
		Bitmap mBitmap = Glide.with(YMApplication.getInstance().getApplicationContext()).load("file://" + sourcePath).asBitmap().dontTransform()
				.into(UIUtil.width / 3, UIUtil.width / 3).get();
		if (mBitmap != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbPath);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Recycled in finally so the bitmap's memory is released even if writing fails.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
			}
		}
	}

}
