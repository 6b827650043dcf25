/*
 * Plays a locally stored, encrypted video with the platform VideoView. onCreateView inflates the
 * layout once and marks the UI ready, and onValue decrypts the file and marks the video ready.
 * toPlay runs only when both flags are set, and onViewCreated calls it again 300 ms later. Errors,
 * reported once, and completion both pop the form. onStop encrypts the file again.
 */
package com.brinedor.photoplus.forms;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FileEnDecrypt;
import com.brinedor.photoplus.common.NLog;

import java.io.File;

public class FormVideoPlayNative extends Form {

	View view;
	VideoView videoView;
	String video_url;
	boolean ui_ready;
	boolean video_ready;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_video_play, null);
			videoView = (VideoView) ViewIndect(view, R.id.videoView);
			ui_ready = true;

		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The delayed call covers a value that arrives just after the view exists; toPlay does
		// nothing while the video is not ready.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toPlay();
			}
		}, 300);

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

	}

	@Override
	public void onPush(boolean animated) {
		setFormtype(FormType.FORM_TOP);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes only when the view is activated.
		if (videoView != null && videoView.isActivated()) {
			videoView.resume();
		}
	}

	@Override
	public void onValue(Object value) {

		if (value != null) {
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
			video_ready = true;

			toPlay();
		}

	}

	private void toPlay() {
		if (video_ready && ui_ready) {

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				// Each toPlay installs a new listener with its own flag, so each play reports at
				// most one error.
				boolean error;

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (!error) {
						error = true;
						NLog.i("play onError");
						sendMessage(Event.REQ_TOAST, R.string.form_video_play_fail);
						sendMessage(Event.REQ_FORM_BACK);
						return true;
					}
					// Returning true stops VideoView from showing its own error dialog.
					return true;
				}
			});
			// Reaching the end of the video leaves the form.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					sendMessage(Event.REQ_FORM_BACK);
				}
			});
			videoView.setVideoPath(video_url);
			videoView.start();

		}
	}

	@Override
	public void onStop() {

		// encrypt the video again once playback stops; it plays again only after onValue decrypts it
		File f = video_url == null ? null : new File(video_url);
		if (f != null && f.exists()) {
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

}
