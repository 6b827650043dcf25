/*
 * Shows a swipeable full-screen preview of the photos and videos supplied by a PhotoListener, one
 * page per item, with a top bar showing the position and an action bar for move, share, delete,
 * export and sync. onValue must hand over the PhotoListener before onCreateView, or the pager
 * never gets an adapter, and the view is inflated once and then reused. Actions reach the rest of
 * the app through sendMessage events, and onMessage answers file removals by recomputing the count
 * and index. Share and export copy the stored file on worker threads and decrypt the copy with the
 * user's uid. Sync starts Firebase upload or download tasks that are held in fields so the cancel
 * button or onPause can stop them.
 */
package com.brinedor.photoplus.forms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.flows.FileCopy;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.MAlarm;
import com.brinedor.photoplus.model.MFile;
import com.brinedor.photoplus.view.PhotoListener;
import com.brinedor.photoplus.view.PopExportSuccess;
import com.brinedor.photoplus.view.PopSyncing;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.UploadTask;
import android.support.v7.app.AlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The form registers itself as the pager's page listener so that item_current_index, the top bar
 * text and the sync button follow the visible page.
 */
public class FormPicPreview extends Form implements ViewPager.OnPageChangeListener {

	private ViewPager mpager;
	/**
	 * Index of the page treated as selected; set by onPageSelected, clamped after removals, and
	 * read by delete to pick the file.
	 */
	int item_current_index;
	/**
	 * Cached item count from photoAapter that the adapter's getCount returns; it is only refreshed
	 * in onCreateView and after REP_FILE_REMOVE_FROM_ALBUM.
	 */
	int item_count;
	View view;
	/**
	 * Source of paths, FileInfo objects, video flags and the current index; set only through
	 * onValue.
	 */
	PhotoListener photoAapter;
	List<MAlarm> alarms;
	/**
	 * Set once the list becomes empty so later removal messages are ignored and the back request
	 * is sent only once.
	 */
	boolean hadfree;
	/**
	 * Whether the top bar and edit bar are visible; toggled by taps on pages of byte sources.
	 */
	boolean barIsShow = true;
	TextView topbar_txt;
	LinearLayout linearLayout_edit;
	LinearLayout linearLayout_topbar;
	LinearLayout layout_sync;
	ImageView image_sync;
	TextView text_sync;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only on the first call and cached, so a form pushed again keeps its
		// pager and listeners.
		if (null == view) {
			view = inflater.inflate(R.layout.form_pic_preview, null);
			mpager = (ViewPager) view.findViewById(R.id.pic_preview_pager);
			// A 15 dp page gap converted to pixels, e.g. density 2.0 gives a 30 px margin.
			int margin = (int) (getContext().getResources()
					.getDisplayMetrics().density * 15);
			mpager.setPageMargin(margin);
			mpager.addOnPageChangeListener(this);
			image_sync = (ImageView) view.findViewById(R.id.image_sync);
			topbar_txt = (TextView) view.findViewById(R.id.form_pic_preview_topbar_txt);
			// Uses the field values before the adapter data is read, e.g. index 0 and count 0 pass
			// 1 and 0; setData rewrites the text once real values exist.
			topbar_txt.setText(String.format(getContext().getString(R.string.form_pic_preview_txt), item_current_index + 1, item_count));
			linearLayout_edit = (LinearLayout)view.findViewById(R.id.form_pic_preview_edit);
			linearLayout_topbar = (LinearLayout)view.findViewById(R.id.form_pic_preview_topbar);
			layout_sync = (LinearLayout)view.findViewById(R.id.form_pic_preview_sync);
			text_sync = (TextView) view.findViewById(R.id.text_sync);
			// Without a PhotoListener the pager is left with no adapter and the bars keep their
			// defaults.
			if (photoAapter != null) {
				item_current_index = photoAapter.getCurrentIndex();
				item_count = photoAapter.getCount();
				setData();
				// Non-byte sources have their edit bar hidden, and no tap toggling is installed
				// for them either.
				if (!photoAapter.isByte()) {
					linearLayout_edit.setVisibility(View.INVISIBLE);
				}
			}
		}
		return view;
	}

	/**
	 * Installs a pager adapter that builds each page from photoAapter, then jumps to the starting
	 * page and refreshes the bars.
	 */
	private void setData() {
		mpager.setAdapter(new PagerAdapter() {
			private int mChildCount = 0;

			@Override
			public int getCount() {
				// Returns the cached item_count rather than asking photoAapter, so the pager size
				// only changes when item_count is reassigned before notifyDataSetChanged.
				return photoAapter == null ? 0 : item_count;
			}

			@Override
			public void notifyDataSetChanged() {
				mChildCount = getCount();
				super.notifyDataSetChanged();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live
				// pages, so a page picks up new file state such as a finished download.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				
				// Byte sources get tap toggling of the bars and are loaded through the MFile model
				// instead of by plain path.
				final boolean isByte = photoAapter.isByte();
				final boolean isVideo = photoAapter.isVideo(position);
				final View view = View.inflate(container.getContext(),
						R.layout.form_pic_preview_viewpager, null);
				final PhotoView photoView = (PhotoView) view
						.findViewById(R.id.form_pic_preview_viewpager_photo);
				final ImageButton button = (ImageButton) view.findViewById(R.id.form_pic_preview_viewpager_btn);
				final String path = photoAapter.getPath(position);
				NLog.i("pic path:%s", path);
				if (isByte) {
					photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
						
						@Override
						public void onPhotoTap(View view, float x, float y) {
							
							if (barIsShow) {
								linearLayout_edit.setVisibility(View.INVISIBLE);
								linearLayout_topbar.setVisibility(View.INVISIBLE);
								barIsShow = false;
							} else {
								linearLayout_edit.setVisibility(View.VISIBLE);
								linearLayout_topbar.setVisibility(View.VISIBLE);
								barIsShow = true;
							}
						}
						
						// Tapping outside the image toggles the bars exactly like tapping the
						// image.
						public void onOutsidePhotoTap() {
							
							if (barIsShow) {
								linearLayout_edit.setVisibility(View.INVISIBLE);
								linearLayout_topbar.setVisibility(View.INVISIBLE);
								barIsShow = false;
							} else {
								linearLayout_edit.setVisibility(View.VISIBLE);
								linearLayout_topbar.setVisibility(View.VISIBLE);
								barIsShow = true;
							}
						}
					});
				}
				
				if (isVideo) {
					button.setVisibility(View.VISIBLE);
					final String vedio_path = photoAapter.getVideoPath(position);
					
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The form type is switched before the player is opened; onPush sets
							// FORM_TOP again when this form returns.
							setFormtype(FormType.FORM_ONLY);
							Object globalValue = FlowBox.getGlobalValue("#fileinfo");
							// If the global "#fileinfo" value is a FileInfo whose local path
							// equals this video's path, a video_syncing toast is shown instead of
							// playing it.
							if (globalValue != null && globalValue instanceof FileInfo) {
								String localFilePath = RP.Local.getLocalFilePath((FileInfo)globalValue);
								if (localFilePath.equals(vedio_path)) {
									sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.video_syncing));
								} else {
									sendMessage(Event.FORM_VIDEO_PLAY, vedio_path);
								}
							} else {
								FormPicPreview.this.sendMessage(
										Event.FORM_VIDEO_PLAY, vedio_path);
							}
						}
					});
				}

				// Plain paths are loaded directly; byte items are decoded as bitmaps from an MFile
				// with RESULT disk caching and the pic_def placeholder.
				if (!isByte) {
					Glide.with(YMApplication.getInstance().getApplicationContext()).load(path).into(photoView);
				} else {
					Glide.with(YMApplication.getInstance().getApplicationContext()).from(MFile.class).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.pic_def).load(new MFile(path)).into(photoView);
				}
				photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(view);
				return view;

			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page is keyed by its own inflated view, which instantiateItem returns.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object view) {
				container.removeView((View) view);
			}

		});
		
		// Positioning is skipped for an empty list or a negative index, so updateSyncButton never
		// asks for a file that does not exist.
		if ((item_current_index>-1) && (item_count>0)) {
			mpager.setCurrentItem(item_current_index);
			updateSyncButton();
			updatetopbarText(item_current_index);
		}
	}

	
	/**
	 * Only the latest upload and download task are held; the cancel button and onPause use these
	 * fields to stop them.
	 */
	UploadTask uploadTask;
	FileDownloadTask downloadTask;
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.form_pic_preview_move) {
			try {
				// Move sends the current item's id as a one-element list to the album list form.
				int currentItem = mpager.getCurrentItem();
				if (currentItem != -1) {
					FileInfo fileInfo = photoAapter.getFileInfo(currentItem);
					if (fileInfo != null) {
						String fileId = fileInfo.Id;
						List<String> ids = new ArrayList<String>();
						ids.add(fileId);
						// The pager stays disabled until a REP_FILE_REMOVE_FROM_ALBUM message
						// enables it again.
						mpager.setEnabled(false);
						setFormtype(FormType.FORM_ONLY);
						sendMessage(Event.FORM_FB_ALBUM_LIST, ids);
					}
				}
			} catch (Exception e) {
				NLog.i("move file error:%s", e);
			}
		} else if (id == R.id.form_pic_preview_share) {
			// Copying and decrypting run off the UI thread, with the waiting popup shown and
			// hidden around them through messages.
			new Thread() {
				public void run() {
					sendMessage(Event.REQ_WAITTING_SHOW);
					FileInfo fileInfo = photoAapter.getFileInfo(mpager.getCurrentItem());
					if (fileInfo == null) {
						sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.share_fail));
						sendMessage(Event.REQ_WAITTING_HIDE);
						return;
					}
					String inputname = RP.Local.getLocalFilePath(fileInfo);
					// A single temp file per type in the user directory is reused by every share,
					// so any old copy is deleted before copying.
					String outputname = RP.Local.getLocalUserPath() + "/temp." + fileInfo.type;
					File file = new File(outputname);
					if (file.exists()) {
						file.delete();
					}
					boolean b = FileCopy.copy(inputname, outputname);
					if (b) {
						// Only the copy is decrypted; the stored file is not touched.
						b = FileEnDecrypt.decryptVideo(outputname, RP.Data.user.uid);
						if (b) {
							Uri imageUri = Uri.fromFile(new File(outputname));
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
								shareIntent.setType("image/*");
								getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.share_to)));
						}
					}
					// b is false when either the copy or the decryption failed, and both cases
					// give the same share_fail toast.
					if (!b) {
						sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.share_fail));
					}
					FBEvent.addFbEvent("shareFile");
					sendMessage(Event.REQ_WAITTING_HIDE);
				}
			}.start();
			
		} else if (id == R.id.form_pic_preview_delete) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.delete_photo_confirm);
			alertDialogBuilder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Delete uses item_current_index rather than the pager's current item to
					// choose the file.
					FileInfo fileInfo = photoAapter.getFileInfo(item_current_index);
					if (fileInfo != null) {
						String fileId = fileInfo.Id;
						if (fileId != null) {
							mpager.setEnabled(false);
							List<String> ids = new ArrayList<String>();
							ids.add(fileId);
							sendMessage(Event.REQ_FILE_DEL, ids);
							// With one item left the form also goes back, since the removal will
							// leave nothing to show.
							if (item_count == 1) {
								sendMessage(Event.REQ_FORM_BACK);
							}
						}
					}
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alertDialogBuilder.create().show();

		} else if (id == R.id.form_s_mock_pin_back) {
			// FORM_TOP is set before the back request is sent.
			setFormtype(FormType.FORM_TOP);
			sendMessage(Event.REQ_FORM_BACK);
		} else if (id == R.id.btn_sync_cancel) {
			// Cancels whichever task is still held, clears the field, and closes the syncing
			// popup.
			if (uploadTask != null) {
				uploadTask.cancel();
				uploadTask = null;
			}
			if (downloadTask != null) {
				downloadTask.cancel();
				downloadTask = null;
			}
			
			PopSyncing.hide();
		} else if (id == R.id.form_pic_preview_sync) {
			final FileInfo info = photoAapter.getFileInfo(mpager.getCurrentItem());
			if (info != null) {
				// An upload starts only when RP.Data.getSyncV() returns 0; any other value shows
				// the sync_space_out toast instead.
				if (info.isNeedUpload()) {
					int syncV = RP.Data.getSyncV();
					if (syncV == 0) {
						FBEvent.addFbEvent("manualSync");
						PopSyncing.show(getActivity());
						uploadTask = DatabaseManager.getInstance().syncOneFile(info, new DatabaseManager.ObjectListener() {
							@Override
							public void block(Object arg1, Object arg2) {
								
								// Callbacks that arrive after the form is detached only close the
								// popup and touch no views.
								if (isDetached()) {
									PopSyncing.hide();
									return;
								}
								// arg1 carries the callback kind and arg2 its value, e.g.
								// K_PROGRESS with arg2 42 shows the sync_percent text followed by
								// " 42%".
								int t = (Integer) arg1;
								switch (t) {
								case RP.CK.K_PROGRESS:
									if (!isDetached() && isVisible()) {
										PopSyncing.setProgress(String.format("%s %d%s", YMApplication.getInstance().getString(R.string.sync_percent), (Integer) arg2, "%"));
									}
									break;
								case RP.CK.K_SUCCESS:
									// Marking the file synced lets updateSyncButton switch the
									// button to the synced state.
									info.isSynced = true;
									PopSyncing.hide();
									updateSyncButton(info);
									NLog.i("upload success");
									break;
								case RP.CK.K_ERROR: // arg2 holds the error code
									PopSyncing.hide();
									switch ((Integer) arg2) {
									case RP.CK.K_NET_ERROR:
										sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.net_error));
										break;
									case RP.CK.K_SYNC_FAIL:
										if (!isDetached())
											sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.sync_fail));
										break;
									}
									NLog.i("upload error");
									break;
								}
							}
						});
					}else {
						sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.sync_space_out));
					}
				}else if (info.isNeedDownload()) {
					PopSyncing.show(getActivity());
					downloadTask = DatabaseManager.getInstance().downOneFile(info, new DatabaseManager.ObjectListener() {
						@Override
						public void block(Object arg1, Object arg2) {
							
							if (isDetached()) {
								PopSyncing.hide();
								return;
							}
							int t = (Integer) arg1;
							switch (t) {
							case RP.CK.K_PROGRESS:
								if (!isDetached() && isVisible()) {
									PopSyncing.setProgress(String.format("%s %d%s", YMApplication.getInstance().getString(R.string.sync_percent), (Integer) arg2, "%"));
								}
								break;
							case RP.CK.K_SUCCESS:
								info.isSynced = true;
								PopSyncing.hide();																						
								updateSyncButton(info);
								// The rebuild forces every page to load again, so the downloaded
								// file replaces what was shown before.
								mpager.getAdapter().notifyDataSetChanged();
								NLog.i("download success");
								sendMessage(Event.REP_FILE_DOWNLOAD_SUCCESS,info);
								break;
							case RP.CK.K_ERROR: // arg2 holds the error code
								PopSyncing.hide();
								switch ((Integer) arg2) {
								case RP.CK.K_NET_ERROR:
									sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.net_error));
									break;
								case RP.CK.K_SYNC_FAIL:
									if (!isDetached())
										sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.sync_fail));
									break;
								}
								NLog.i("down load error");
								break;
							}
						}
					});
				}
			}
		}  else if (id == R.id.pic_preview_pager) {
			
		} else if (id == R.id.form_pic_preview_export) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			alertDialogBuilder.setTitle(R.string.export_file_confirm);
			alertDialogBuilder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					new Thread(){
						public void run() {
							do_export();
							
						}
					}.start();
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			alertDialogBuilder.create().show();
		}
	}
	
	/**
	 * Runs on a worker thread: it copies the current file into DCIM/Camera under a timestamped
	 * name, decrypts the copy, and registers it with the media store. The waiting popup is hidden
	 * in finally, even on the early returns.
	 */
	private void do_export() {
		
		try {
			sendMessage(Event.REQ_WAITTING_SHOW);
			FileInfo fileInfo = photoAapter.getFileInfo(mpager.getCurrentItem());
			if (fileInfo == null) {
				sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.export_fail));
				return;
			}
			String inputname = RP.Local.getLocalFilePath(fileInfo);
			
			File inFile = new File(inputname);
			if (!inFile.exists()) {
				sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.export_fail));
				return;
			}
			
			String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			
			// The Camera folder is created if it is missing before the copy is written.
			String path = downloadPath + "/Camera";
			
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			
			// The stamp includes milliseconds, so two exports in the same second get different
			// names; a video of type mp4 becomes VID_<stamp>.mp4.
			String timeStampString = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
			String outpath = String.format("%s/%s_%s.%s", path, fileInfo.isVideo() ? "VID" : "IMG",
					timeStampString, fileInfo.type);
			NLog.i("export path:%s", outpath);
			
			File outFile = new File(outpath);
			if (outFile.exists()) {
				outFile.delete();
			}
			boolean b = FileCopy.copy(inputname, outpath);
			if (b) {
				b = FileEnDecrypt.decryptVideo(outpath, RP.Data.user.uid);
			}
			// Media registration runs whatever b is, and its own failures are only logged; the
			// result toast depends on b alone.
			if (!fileInfo.isVideo()) {
				try{
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
							outpath, outFile.getName(), outFile.getName());
					// 最后通知图库更新
					getContext().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
									+ outpath)));
				}catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				
			}else {
				try {
					// The video row is built by hand from the title, the video/mp4 mime type and
					// the file path columns.
					ContentValues values = new ContentValues(3);
					values.put("title", outFile.getName());
					values.put("mime_type", "video/mp4");
					values.put("_data", outpath);
					ContentResolver cr = getContext().getContentResolver();
					cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					getContext().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
									+ outpath)));
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
				
			}
			
			if (!b) {
				sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.export_fail));
			}else {
				// Users who turned the export dialog off get a toast; otherwise the handler shows
				// PopExportSuccess from this worker thread.
				if (RP.Data.isExportDialogAppearNever()) {
					sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.export_finish));
				} else {
					handler.sendEmptyMessage(0);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(Event.REQ_TOAST, Integer.valueOf(R.string.export_fail));
			Crashlytics.logException(e);
		}finally{
			sendMessage(Event.REQ_WAITTING_HIDE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		
		// Pages at or beyond the cached count are ignored, which keeps updateSyncButton and the
		// top bar within range.
		if (index<item_count) {
			item_current_index = index;
			updateSyncButton();
			updatetopbarText(index);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * creates the form; do_export uses it to show the success popup.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			PopExportSuccess.show();
		};
	};

	@Override
	public void onPause() {
		// Only unfinished tasks are cancelled and cleared, so their callbacks do not outlive the
		// paused form; finished tasks stay in the fields.
		if (uploadTask != null && !uploadTask.isComplete()) {
			uploadTask.cancel();
			uploadTask = null;
		}
		if (downloadTask != null && !downloadTask.isComplete()) {
			downloadTask.cancel();
			downloadTask = null;
		}
		super.onPause();
	}
	
	@Override
	public void onValue(Object value) {
		// Other values are ignored and any earlier listener is kept.
		if (value != null && value instanceof PhotoListener) {
			photoAapter = (PhotoListener)value;
		}
		
	}

	@Override
	public void onPush(boolean isBack) {
		setFormtype(FormType.FORM_TOP);
		try {
			// When coming back to this form, all pages are rebuilt so changes made elsewhere show;
			// any exception here is swallowed.
			if (isBack && mpager != null) {
				mpager.getAdapter().notifyDataSetChanged();
			}
		} catch (Exception e) {
		}

		
	}

	@Override
	public boolean isScreen() {
		return true;
	}

	/**
	 * Returns true when the event is handled here. Back is held only while the syncing popup is
	 * showing, so the form cannot be left during a sync.
	 */
	@Override
	public boolean onMessage(Event event, Object value) {
		boolean hasevent = true;
		switch (event) {
		case REQ_FORM_BACK:
			hasevent = false;
			if (PopSyncing.isShowing()) {
				NLog.i("PopSyncing.isShowing()  return true;");
				hasevent = true;
			}
			break;
		case REP_FILE_REMOVE_FROM_ALBUM:
			if (!hadfree && mpager != null) {
				item_count = photoAapter.getCount();
				
				// Keeps the index inside the new count, e.g. index 4 with the count dropping to 4
				// becomes 3, while index 1 stays 1.
				if (item_current_index >= item_count-1) {
					item_current_index = item_count - 1;
				}
				
				mpager.getAdapter().notifyDataSetChanged();
				NLog.i("REP_FILE_CHANGED changed....");
				// An empty list sets hadfree, sends a back request and leaves the event unhandled;
				// otherwise the pager is enabled again and moved to the clamped page.
				if (item_count == 0) {
					hadfree = true;
					sendMessage(Event.REQ_FORM_BACK);
					hasevent = false;
				}else{
					mpager.setEnabled(true);
					
					mpager.setCurrentItem(item_current_index);
					
					updatetopbarText(item_current_index);
				}
			}else {
				hasevent = false;
			}
			break;
		default:
			hasevent = false;
			break;
		}
		return hasevent;
	}
	public void updatetopbarText(int index) {
		
		// Skipped after detach so a late sync or removal callback does not update a view that is
		// gone.
		if (isDetached()) {
			return;
		}
		topbar_txt.setText(String.format(getContext().getString(R.string.form_pic_preview_txt), index + 1, item_count));
	}
	
	private void updateSyncButton() {
		// Guards against an index left beyond the count by a removal.
		if (item_current_index<item_count) {
			FileInfo fileInfo = photoAapter.getFileInfo(item_current_index);
			updateSyncButton(fileInfo);
		}
	}
	/**
	 * The sync area is shown only for videos: the syncing icon when an upload or download is
	 * pending, the synced icon when synced, and hidden otherwise. A null info leaves it unchanged.
	 */
	private void updateSyncButton(FileInfo info) {
		if (info != null) {
			if (info.isVideo()) {
				layout_sync.setVisibility(View.VISIBLE);
				if (info.isNeedUpload() || info.isNeedDownload()) {
					image_sync.setBackgroundResource(R.drawable.form_pic_preview_syncing);
					text_sync.setText(R.string.form_pic_preview_sync);
				} else if (info.isSynced) {
					image_sync.setBackgroundResource(R.drawable.form_pic_preview_synced);
					text_sync.setText(R.string.form_pic_preview_synced);
				} else {
					layout_sync.setVisibility(View.GONE);
				}
			}else {
				layout_sync.setVisibility(View.GONE);
			}
		}
	}
}
