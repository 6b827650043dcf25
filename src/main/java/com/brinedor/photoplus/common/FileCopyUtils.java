/*
 * Copies a list of FileInfo items in the background. Each copyFiles call starts a thread that
 * waits for the single semaphore permit, sets the shared uid and listener, and submits one
 * FileCopyTask per item to a fixed pool sized to the processor count. Results are taken in
 * completion order, not list order, and reported through the weakly held listener: one success or
 * failure per item, then once the list of successes. All this state is static, so every instance
 * shares it and batches run one after another.
 */
package com.brinedor.photoplus.common;

import com.brinedor.photoplus.model.FileInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class FileCopyUtils {

	private static FileCopyUtils _default = null;
	/**
	 * Held weakly so a pending batch does not keep the listener alive; once it is collected,
	 * callbacks are skipped.
	 */
	private static WeakReference<FileCopyListener> mListenerReference;
    
    private static String UID;
    private static Semaphore mSemaphore = new Semaphore(1);
    /**
     * Overwritten by each constructor with the processor count, so 2 holds only until the first
     * instance is created.
     */
    private static int mThreadCount = 2;
    
	public static FileCopyUtils instance() {
		if (_default == null) {
			synchronized (FileCopyUtils.class) {
				_default = new FileCopyUtils();
			}
		}
		return _default;
	}
	
	public static FileCopyUtils instance(FileCopyListener listener) {
		if (_default == null) {
			synchronized (FileCopyUtils.class) {
				_default = new FileCopyUtils();
			}
		}
		return _default;
	}
	
	public FileCopyUtils(){
		mThreadCount = Runtime.getRuntime().availableProcessors();
	}

	public FileCopyUtils(FileCopyListener listener){
		
		mThreadCount = Runtime.getRuntime().availableProcessors();
		
    	if(mListenerReference == null)
    	{
    		mListenerReference = new WeakReference<FileCopyListener>(listener);
    	}
    	else
    	{
    		mListenerReference.clear();
    		mListenerReference = new WeakReference<FileCopyListener>(listener);
    	}
	}
	
	public void setFileCopyListener(FileCopyListener listener){
    	// A null listener keeps the previous one, so copyFiles(list) reports to whatever listener
    	// was set last.
    	if(listener != null)
    	{
    		if(mListenerReference == null)
        	{
        		mListenerReference = new WeakReference<FileCopyListener>(listener);
        	}
        	else
        	{
        		mListenerReference.clear();
        		mListenerReference = new WeakReference<FileCopyListener>(listener);
        	}
    	}
    }
	
	public void setUID(String uid){
		FileCopyUtils.UID = uid;
	}
	public interface FileCopyListener {
        public void fileCopySucceed(FileInfo info);
        public void fileCopyCompleted(ArrayList<FileInfo> paths);
        public void fileCopyFailed();
    }
	
	public void copyFiles(final List<FileInfo> filesList) {
        copyFiles(filesList, null, null);
    }
	
	public void copyFiles(final List<FileInfo> filesList,final String uid,final FileCopyListener listener) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<FileInfo> fileInfoArray = new ArrayList<FileInfo>();
				
				if(filesList != null) {
					try {
						mSemaphore.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Set under the permit, so a batch still running keeps its own uid and listener.
					// A null uid makes each task fall back to its own default.
					setUID(uid);
					setFileCopyListener(listener);
					// A new pool per batch, shut down in the finally below.
					ExecutorService threadPool = Executors.newFixedThreadPool(mThreadCount);
					CompletionService<FileInfo> cs = new ExecutorCompletionService<FileInfo>(threadPool);
					try {
						int tasksCount = filesList.size();
						
						for(int i=0; i<tasksCount; i++) {
							FileCopyTask task = new FileCopyTask(filesList.get(i),UID);
							// All tasks are submitted before any result is read, so up to
							// mThreadCount copies run at once.
							cs.submit(task);
						}
						for(int i=0; i < tasksCount; i++) {
							
							Future<FileInfo> result = cs.take();
							if(result != null) {
								// get() rethrows an exception thrown inside call() wrapped in
								// ExecutionException, which ends this loop in the catch below;
								// items not yet taken get no per-item callback, but
								// fileCopyCompleted still runs.
								FileInfo info = result.get();
								if(info != null){
									NLog.i("A file is copied succeed... code:" + info.path);
									fileInfoArray.add(info);
									if(mListenerReference != null && mListenerReference.get() != null)
						        	{
										mListenerReference.get().fileCopySucceed(info);
						        	}
								}else {
									if(mListenerReference != null && mListenerReference.get() != null)
						        	{
										mListenerReference.get().fileCopyFailed();
						        	}
								}
							}else {
								if(mListenerReference != null && mListenerReference.get() != null)
					        	{
									mListenerReference.get().fileCopyFailed();
					        	}
								
							}
						}
					} catch(Exception e) {		
						e.printStackTrace();
						NLog.i("copy error " + e.toString());
					} finally {
						NLog.i("copy complete");
						// Running tasks still finish. The permit is released after the final
						// callback, so the next batch cannot replace the listener before it.
						threadPool.shutdown();
						if(fileInfoArray != null && mListenerReference != null && mListenerReference.get() != null)
			        	{
							// Only successes are listed: for three items with one failure, the
							// listener sees two fileCopySucceed calls, one fileCopyFailed and a
							// list of two.
							mListenerReference.get().fileCopyCompleted(fileInfoArray);
			        	}
						mSemaphore.release();
					}
				}					
			}
		}).start();;

	}
}
