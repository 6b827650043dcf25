/*
 * Decodes image files at reduced resolution and trims bitmaps to fit a size. The path-based
 * decoders first read only the image bounds, ask calculateInSampleSize for a power-of-two
 * reduction, then decode the pixels with it. cropBitmap uses that decode and rescales the result
 * to even dimensions with the longer side at most r. extractThumbnail works on a bitmap that is
 * already decoded, cutting a centered square and scaling it.
 */
package com.brinedor.photoplus.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.crashlytics.android.Crashlytics;

public class BitmapUtils {

    // 把原图片的长和宽压缩成reqWidth和reqHeight
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
        // pixels, so tb is not an image here.
        options.inJustDecodeBounds = true;
        Bitmap tb = BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        tb = BitmapFactory.decodeFile(path, options);

        return tb;
    }

    /**
     * Bounds come from path but pixels from path1, so the sample size fits path1 only when both
     * images are of similar size; cropBitmap passes the same path twice.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, String path1,int reqWidth,int reqHeight){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap tb = BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        tb = BitmapFactory.decodeFile(path1, options);

        return tb;
    }


    public static Bitmap cropBitmap(String path, int r) {
        Bitmap bit;
        try {
            Bitmap src = decodeSampledBitmapFromPath(path, path, r, r);
            int w = src.getWidth();
            int h = src.getHeight();
            // Fits the longer side to r and keeps the aspect ratio: a 2000x1500 decode with r=1000
            // gives ratio 1.33, so w=1000 and h=(int)(1000/1.33)=750.
            if (src != null && Math.max(src.getWidth(), src.getHeight()) > r) {
                float ratio = (float) src.getWidth() / src.getHeight();
                if (ratio > 1) {
                    r = w > r ? r : w;
                    h = (int) (r / ratio);
                    w = r;
                } else {
                    r = h > r ? r : h;
                    w = (int) (r * ratio);
                    h = r;
                }
            }

            // Odd dimensions are rounded down by one, e.g. 1000x749 becomes 1000x748.
            if (w % 2 != 0 || h % 2 != 0) {
                if (w % 2 != 0) {
                    w--;
                }
                if (h % 2 != 0) {
                    h--;
                }
            }
            bit = Bitmap.createScaledBitmap(src, w, h, true);
            // createScaledBitmap can return src itself when no scaling is needed, so src is
            // recycled only when a new bitmap was made.
            if (src != bit && !src.isRecycled()) {
                src.recycle();
            }
        }catch (Exception ex)
        {
            // Any failure is reported to Crashlytics and the method returns null instead of
            // throwing.
            Crashlytics.logException(ex);
            ex.printStackTrace();
            bit = null;
        }

        return bit;
    }

    /**
     * Doubles the factor while both halved dimensions, divided by it, still exceed the request.
     * Example: 4000x3000 for 1000x1000 gives halves of 2000 and 1500, both above 1000, so the
     * factor becomes 2. Then 1000 is not above 1000, so 2 is returned and decoding yields
     * 2000x1500. An image within both limits returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > requestWidth || height > requestHeight) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            while ((halfWidth / inSampleSize) > requestWidth && (halfHeight / inSampleSize) > requestHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    //居中裁剪为正方形并缩放
    public static Bitmap extractThumbnail(Bitmap source, int newWidth, int newHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A source smaller than the target in either dimension is returned as is, uncropped and
        // unscaled.
        if (newWidth <= width && newHeight <= height) {
            Rect rect;
            float scale;
            // The crop is a centered square with side min(width,height). Landscape images scale by
            // newHeight and portrait ones by newWidth, so the output is square. Example: 400x300
            // to 150x150 crops x 50..350 and scales by 0.5.
            if (width > height) {
                rect = new Rect((width - height) / 2, 0, (width - height) / 2 + height, height);
                scale = (float) newHeight / (float) rect.height();
            } else {
                rect = new Rect(0, (height - width) / 2, width, (height - width) / 2 + width);
                scale = (float) newWidth / (float) rect.width();
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(),
                    rect.height(), matrix, true);
        } else {
            return source;
        }
    }
}
