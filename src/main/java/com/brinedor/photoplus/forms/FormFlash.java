/*
 * Shows a splash screen with the app logo and, two seconds after the form is pushed, asks for data
 * initialisation. If onValue has received Boolean true before the delay ends,
 * ActiveTrapdoorTipActivity is also started on the main thread. The timer callback reads
 * isFromThird only when it fires, so the value must arrive within those two seconds to take
 * effect.
 */
package com.brinedor.photoplus.forms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.photoplus.ActiveTrapdoorTipActivity;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;

import java.util.Timer;
import java.util.TimerTask;

public class FormFlash extends Form {


	@Override
	public void onPush(boolean start) {
		// java.util.Timer runs the task once, after 2000 ms, on the timer's own background thread
		// rather than the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isFromThird) {
					// Starting the activity is posted to the main looper because this code runs on
					// the timer thread.
					Handler handler = new Handler(Looper.getMainLooper()); 
					handler.post(new Runnable(){ 				
						public void run() {
							Intent intent = new Intent(getContext(), ActiveTrapdoorTipActivity.class);
							getContext().startActivity(intent);
						}
					});;
				}
				
				// Sent on the timer thread whether or not the activity was started.
				sendMessage(Event.REQ_DATA_INIT);
			}
		}, 2000);
	}


	
	/**
	 * Stays false unless onValue receives a Boolean; non-Boolean values leave it unchanged.
	 */
	boolean isFromThird = false;
	@Override
	public void onValue(Object value) {
		if (value != null && value instanceof Boolean) {
			isFromThird = (Boolean)value;
		}
		super.onValue(value);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.form_flash, null);
		// logo centered horizontally, placed at one third of the height
		ImageView imageView = new ImageView(getContext()) {

			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				
				// nLeft is half the spare width and nTop a third of the given height; for example,
				// with a width of 1080, a measured width of 300 and a height of 1920, nLeft = 390
				// and nTop = 640.
				int nLeft = (right - left - getMeasuredWidth()) / 2;
				int nTop = (bottom - top) / 3;
				super.onLayout(changed, nLeft, nTop, nLeft + getMeasuredWidth(), nTop + getMeasuredHeight());
			}
			
		};
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.ic_logo);
		view.addView(imageView);
		return view;
	}

	@Override
	public FormType getFormtype() {
		return FormType.FORM_TOP;
	}

	@Override
	public int getAnimEnter(boolean start) {
		return 0;
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public boolean isScreen() {
		return true;
	}


}
