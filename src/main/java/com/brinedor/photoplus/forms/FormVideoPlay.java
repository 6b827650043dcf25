/*
 * Plays a locally stored, encrypted video with EasyVideoPlayer. onValue takes the file path,
 * decrypts the file and records it as the current video. Playback starts in toPlay only after both
 * onValue and onResume have set their ready flags, whichever comes last. onPause pauses, and
 * onStop releases the player and encrypts the file again. Player events come back through
 * EasyVideoCallback, and any failure shows a toast and leaves the form.
 */
package com.brinedor.photoplus.forms;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.NLog;

import java.io.File;

public class FormVideoPlay extends Form implements EasyVideoCallback {

	View view;
	EasyVideoPlayer videoView;
	String video_url;
	/**
	 * Set by onResume; toPlay needs both this and video_ready.
	 */
	boolean ui_ready;
	boolean video_ready;
	/**
	 * Makes onError show the toast and pop the form only for the first error.
	 */
	boolean error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.form_video_play, null);
		videoView = (EasyVideoPlayer) ViewIndect(view, R.id.videoView);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		NLog.i("FormVideoPlay onViewCreated");
	}

	@Override
	public void onPause() {
		NLog.i("FormVideoPlay onPause");
		super.onPause();
		try {
			if (videoView != null) {
				videoView.pause();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroyView() {
		NLog.i("FormVideoPlay onDestoryView");
		super.onDestroyView();

	}

	@Override
	public void onPush(boolean animated) {
		setFormtype(FormType.FORM_TOP);

	}

	@Override
	public void onResume() {
		super.onResume();
		NLog.i("FormVideoPlay onResume");
		ui_ready = true;
		toPlay();
	}

	@Override
	public void onValue(Object value) {

		// Both flags are cleared, so even when the view is already resumed, a new value waits for
		// the next onResume before playing.
		ui_ready = false;
		video_ready = false;
		NLog.i("FormVideoPlay onValue ");
		if (value != null) {
			// A null value keeps the previous path, so the earlier video is set up again.
			video_url = (String) value;
		}

		if (video_url != null) {
			File f = new File(video_url);

			RP.Data.encryptCurrentVideo();

			// the stored video is encrypted; decrypt it for playback
			if (f.exists()) {
				FileEnDecrypt.decryptVideo(video_url, RP.Data.user.uid);
				RP.Data.setCurrentVideo(video_url);

			}
			// Set even when the file does not exist, so toPlay still tries the path.
			video_ready = true;

			toPlay();
		}

	}

	private void toPlay() {
		if (video_ready && ui_ready) {

			NLog.i("FormVideoPlay toPlay %s", video_url);

			try {
				// Calling reset before setCallback and setSource lets the same player take a new
				// path; a thrown exception shows a toast and pops the form.
				videoView.reset();
				videoView.setCallback(this);
				videoView.setSource(Uri.parse(video_url));
			} catch (Exception e) {
				sendMessage(Event.REQ_TOAST, R.string.form_video_play_fail);
				sendMessage(Event.REQ_FORM_BACK);
			}

		}
	}

	@Override
	public void onStop() {
		NLog.i("FormVideoPlay onStop ");
		try {
			if (videoView != null) {
				videoView.release();
			}
		} catch (Exception e) {

		}
		// encrypt the video again once playback stops; it plays again only after onValue decrypts it
		File f = new File(video_url);
		if (f.exists()) {
			FileEnDecrypt.encryptVideo(video_url, RP.Data.user.uid);
			RP.Data.setCurrentVideo("");
			video_ready = false;
		}

		super.onStop();
	}

	@Override
	public void onPop() {

	}

	@Override
	public boolean isScreen() {
		return true;
	}

	@Override
	public int getAnimEnter(boolean isBackAnim) {
		return 0;
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void onStarted(EasyVideoPlayer player) {
		NLog.i("play onStarted");

	}

	@Override
	public void onPaused(EasyVideoPlayer player) {

	}

	@Override
	public void onPreparing(EasyVideoPlayer player) {

	}

	@Override
	public void onPrepared(final EasyVideoPlayer player) {
		NLog.i("play onPrepared");
		// start is posted to the main looper so the player starts on the UI thread, whatever
		// thread delivered onPrepared.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {

					player.start();
				} catch (Exception e) {
					sendMessage(Event.REQ_TOAST, R.string.form_video_play_fail);
					sendMessage(Event.REQ_FORM_BACK);
				}

			}
		});
	}

	@Override
	public void onDestroy(boolean isBackPop) {
		super.onDestroy(isBackPop);

	}

	@Override
	public void onBuffering(int percent) {

	}

	@Override
	public void onError(EasyVideoPlayer player, Exception e) {
		NLog.i("FormVideoPlay onError ");

		if (!error) {
			error = true;
			NLog.i("play onError");
			sendMessage(Event.REQ_TOAST, R.string.form_video_play_fail);
			sendMessage(Event.REQ_FORM_BACK);
			return;
		}

	}

	@Override
	public void onCompletion(EasyVideoPlayer player) {
		NLog.i("FormVideoPlay onCompletion ");

	}

	@Override
	public void onRetry(EasyVideoPlayer player, Uri source) {
		NLog.i("play onRetry");

	}

	@Override
	public void onSubmit(EasyVideoPlayer player, Uri source) {
		NLog.i("play onSubmit");

	}

}
