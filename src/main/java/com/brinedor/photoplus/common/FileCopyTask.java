/*
 * Prepares one FileInfo for local storage as a Callable run by FileCopyUtils's pool. The
 * constructor resolves the destination and thumbnail paths through RP.Local. call() then writes an
 * encrypted thumbnail and either copies an .mp4 byte for byte and encrypts the copy, or downscales
 * any other file to a JPEG and encrypts that. Success returns the same FileInfo that was passed
 * in, and a missing source, an empty path or a caught exception returns null.
 */
package com.brinedor.photoplus.common;

import android.graphics.Bitmap;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.model.FileInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.Glide;

class FileCopyTask implements Callable<FileInfo> {
	
	/**
	 * Returned unchanged on success, so the caller gets back the object it passed to the
	 * constructor.
	 */
	private FileInfo mInfo;
	private String mFilePath;//源文件路径  
    private String pathTo;// 目标路径
    private String thumbpath;//缩略图路径
    /**
     * Key passed to every FileEnDecrypt call here; kept when the constructor's uid is null or
     * empty.
     */
    private String mUID = "FileCopyUID";
    
    private static int MaxPix = 1280;
    
    @Override
	public FileInfo call() throws Exception {
    	// Both paths stay null when the constructor got a null FileInfo, so such a task returns
    	// null here.
    	if(mFilePath == null || mFilePath.length() <= 0)
    	{
    		return null;
    	}
    	if(pathTo == null || pathTo.length() <= 0)
    	{
    		return null;
    	}
    	
    	String path = mFilePath;
    	// The extension keeps its dot, e.g. "clip.MP4" gives ".MP4", which the case-insensitive
    	// test below counts as a movie.
    	String type = mFilePath.substring(mFilePath.lastIndexOf("."));
    	String outputPath = pathTo;
    	
        boolean isMovie = type.equalsIgnoreCase(".mp4");

        File sf = new File(path);
        File df = new File(outputPath);

        // A missing source skips all work, including the thumbnail, and returns null.
        if (sf.exists()) {
            File dir = df.getParentFile();
            if (!(dir.exists())) {
                dir.mkdirs();
            }
            try {
            	// Runs before the copy; if it throws, the catch below returns null and no copy is
            	// made.
            	createThumbnail(path, thumbpath);
				if (isMovie) {
					return copyVideo(sf,df);
				} else {
					// compress returns the result of encrypting the written JPEG, so mInfo comes
					// back only when that native call returns true.
					if(compress(sf.getAbsolutePath(),df.getAbsolutePath()))
					{
						return mInfo;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

		return null;
	}
    
    /**
     * Loads the source through Glide as a square one third of the screen width wide, writes it as
     * JPEG quality 90, then passes thumbPath to encryptVideo with mUID.
     */
    private void createThumbnail(String sourcePath, String thumbPath) throws InterruptedException, ExecutionException
    {
    	// get() blocks this worker thread until Glide delivers the bitmap; a failed load surfaces
    	// as the declared ExecutionException.
    	Bitmap mBitmap = Glide.with(YMApplication.getInstance().getApplicationContext()).load("file://" + sourcePath).asBitmap().dontTransform().into(UIUtil.width / 3, UIUtil.width / 3).get();
    	if (mBitmap != null) {
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(thumbPath);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally
			{
				// Recycled in finally so the pixel memory is freed even when writing the JPEG
				// fails.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
			}
		}
    	
    	FileEnDecrypt.encryptVideo(thumbPath, mUID);
    }

	/**
	 * A null info leaves mFilePath and pathTo null, which call() answers with null.
	 */
	public FileCopyTask(FileInfo info,String uid) {
		if(info != null)
		{
			mInfo = info;
			mFilePath = mInfo.path;
			pathTo = RP.Local.getLocalFilePath(mInfo);
			thumbpath = RP.Local.getLocalThumbFilePath(mInfo);
			if(uid != null && uid.length() > 0)
			{
				mUID = uid;
			}
		}
	}

	// 复制一个文件  
    private FileInfo copyPhoto(File sf,File df) {  
        try {  
        	long now = new Date().getTime();
        	FileInputStream is = new FileInputStream(sf);
        	
        	FileOutputStream fos = new FileOutputStream(df);
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        	
        	// 每次读取的字节长度  
        	int bufferSize = 1024*100;
        	byte[] bs = new byte[bufferSize];  
        	// tempLength 用于存放每次读取到的字节数  
        	int tempLength = 0;  
        	// Reads the whole source into memory, because encryptByte takes and returns one byte
        	// array rather than a stream.
        	while ((tempLength = is.read(bs)) > 0)   
        	{
        		baos.write(bs, 0, tempLength); 
        	}
        	
        	byte[] result = FileEnDecrypt.encryptByte(baos.toByteArray(),mUID);
        	fos.write(result);
        	
        	// 关闭流  
        	is.close();  
        	fos.close();  
        	baos.close();
        	NLog.i("finish copy a file spending:" + (new Date().getTime() - now));
        	return mInfo;  
        } catch (Exception e) {  
        	e.printStackTrace(); 
        	return null;
        } 
    }

	/**
	 * Copies in 100 KB chunks, then has the native code encrypt the destination file by its path;
	 * the source is only read.
	 */
	private FileInfo copyVideo(File sf, File df) {
		//encrypt video
		// 复制一个文件
		try {
			if(sf != null)
			{
				long now = new Date().getTime();
				
				NLog.i("encrypt video succeed.");
				FileInputStream fis = new FileInputStream(sf);
				FileOutputStream fos = new FileOutputStream(df);
				byte[] bs = new byte[1024*100];  
				int read;
				while ((read = fis.read(bs)) > 0) {  
					fos.write(bs, 0, read);  
				}
				fis.close();
				fos.close();
				
				FileEnDecrypt.encryptVideo(df.getAbsolutePath(), mUID);
				
				NLog.i("finish copy a file spending:" + (new Date().getTime() - now));
				
				return mInfo;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Crops the image with cropBitmap using MaxPix, writes it to df as JPEG quality 90, then
	 * encrypts df; returns encryptVideo's result, or false for an empty source path or any
	 * exception.
	 */
	private boolean compress(String sf,String df)
	{
		boolean bret = false;
		if(sf == null || sf.length() == 0)
		{
			return bret;
		}
		
		try{
			long start = new Date().getTime();
			Bitmap bitmap = BitmapUtils.cropBitmap(sf, MaxPix);
			NLog.i("bitmap.size(" + bitmap.getWidth() + "," + bitmap.getHeight() +")");
			
			NLog.i("crop image time:" + (new Date().getTime() - start));
			long now = new Date().getTime();
			FileOutputStream out = new FileOutputStream(df);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
            NLog.i("compress spending "+ (new Date().getTime() - now));
            now = new Date().getTime();
            bret = FileEnDecrypt.encryptVideo(df, mUID);  
            
            NLog.i("encode time:" + (new Date().getTime() - now));
            bitmap.recycle();
            NLog.i("finish copy a file spending:" + (new Date().getTime() - start));
		}
		catch (Exception e) {
			
			bret = false;
			e.printStackTrace();
		}
		return bret;
	}
	
	/**
	 * Scales the bitmap to a square one third of UIUtil.width, e.g. 360 by 360 for a width of
	 * 1080, encodes it as JPEG quality 70 and writes its encrypted bytes; an existing file is left
	 * alone and yields false.
	 */
	private boolean generateThumbnail(Bitmap bitmap, String filePath){
		int imgWidth = UIUtil.width / 3;  
		int imgHeight = imgWidth;
		bitmap = BitmapUtils.extractThumbnail(bitmap, imgWidth, imgHeight);        	
		
		File tempFile = new File(filePath);

		try {
			if(!tempFile.exists()){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();                    	
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				byte[] bt_content = FileEnDecrypt.encryptByte(baos.toByteArray(), mUID);
				
				FileOutputStream fos = new FileOutputStream(tempFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(bt_content);
				bos.flush();
				fos.close();
				bos.close();
				baos.close();
			
				return true;
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
