/*
 * Starts PhotoPlusService for every broadcast this receiver gets; the action is never checked, so
 * the log says boot but any delivered intent causes the start.
 */
package com.brinedor.photoplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BadgeBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "MyService";

	@Override
	public void onReceive( Context context, Intent intent )
	{
		    Log.d( TAG, "Boot completed" );
	        Intent myIntent = new Intent( context, PhotoPlusService.class );
	        context.startService( myIntent );
        
	}

}
