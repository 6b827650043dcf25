/*
 * Shows a badge through BadgeHelper at most five times, and no more often than once a day, by
 * checking every hour on a Timer started in onCreate. Its state lives in the private "SAFE"
 * preferences. badge_times counts the badges shown, and badge_last_time holds the last show time,
 * or the first creation time if no badge has been shown yet.
 */
package com.brinedor.photoplus.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.brinedor.photoplus.common.NLog;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BadgeHelper;

public class PhotoPlusService extends Service
{

	final String badge_last_time = "badge_last_time";
	
	final String badge_ui_login = "time";

	Timer timer;
	
	public static final String badge_times = "badge_times";

	private SharedPreferences getPreference()
	{
		return getSharedPreferences( "SAFE", MODE_PRIVATE );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		NLog.i( "PhotoPlusService"+"onCreat"+"onCreat completed" );
		
		// 在创建 service 的时候计时,五次以上badge次数就不检测了
		if(getPreference() .getInt( badge_times, 0 ) > 4){
			// Returns before the Timer is made, so after five badges timer stays null and
			// onDestroy skips cancel.
			return;
        }
	
		// Seeds the time on the first creation, so the first badge waits at least a day after it.
		if(getPreference().getLong( badge_last_time, 0 ) == 0){
			getPreference().edit().putLong( badge_last_time, System.currentTimeMillis() ).commit();
        }
        
		// The first check runs one hour (1000*3600 = 3,600,000 ms) after creation and then every
		// hour, on the Timer's own thread.
		timer = new Timer();
		timer.schedule( new TimerTask() {
			
			@Override
			public void run() {
				checkBadge();
			}
		}, 1000 * 3600, 1000 * 3600 );  // 每隔1小时就检测一次
        
	}
	
	/* 后台小红点提醒
	 */
	private void checkBadge(){
		
		NLog.i( "Service.checkBadge" );
		
		// 如果超过四次直接返回
		int times = getPreference() .getInt( badge_times, 0 );
		if( times > 4){
			return;
        }
		
		long last_badge = getPreference() .getLong( badge_last_time, 0 );

		long now = System.currentTimeMillis();

		// 1000*3600*24 = 86,400,000 ms, one day, which still fits in an int.
		if( (now-last_badge) > 1000*3600*24){

			try {
				// 后台检测小红点逻辑
				BadgeHelper.showBadge(this);

				// Time and count are saved only after showBadge returns. If it throws, nothing is
				// stored and the next hourly check tries again.
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putLong( badge_last_time, now );
				editor.putInt( badge_times, ++times );
				editor.commit();

            } catch (Exception e) {
            }
        }
        
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{

		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	public void onDestroy()
	{
		if (timer != null) timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}

}
