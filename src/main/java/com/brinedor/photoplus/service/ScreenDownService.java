/*
 * Watches the accelerometer and the magnetic field sensors. When the device lies face down while
 * this app is in the foreground, it opens another package's launch activity. Each sensor event
 * stores its reading in one of two shared arrays and then recomputes orientation from both. The
 * listener is registered in onCreate and unregistered in onDestroy, and START_STICKY asks the
 * system to recreate the service after it is killed.
 */
package com.brinedor.photoplus.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class ScreenDownService extends Service {

    MySensorEventListener mMySensorEventListener;
    private SensorManager mSensorManager;
    private Sensor magnetic;//地磁场传感器
    private Sensor accelerometer;//加速度传感器

    private float[] accelerometerValues = new float[3];/*用来保存加速度传感器的值*/
    private float[] magneticFieldValues = new float[3];/*用来保存地磁场传感器的值*/


    class MySensorEventListener implements SensorEventListener{
        @Override
        public void onSensorChanged(SensorEvent event) {
            //判断是哪一个传感器
            if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
                // Keeps a reference to the event's array rather than copying it.
                // calculateOrientation uses whatever the two fields hold at the moment it runs.
                accelerometerValues=event.values;
            }
            if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                magneticFieldValues=event.values;
            }
            // Runs on every event from either sensor, so the face-down check repeats at sensor
            // rate.
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mMySensorEventListener = new MySensorEventListener();
        // Accelerometer updates come at game rate and magnetic updates at the slower UI rate,
        // through one shared listener.
        mSensorManager.registerListener(mMySensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mMySensorEventListener, magnetic, SensorManager.SENSOR_DELAY_UI);
        calculateOrientation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mSensorManager!=null){
            mSensorManager.unregisterListener(mMySensorEventListener);
            mSensorManager = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void calculateOrientation(){
        float[] values = new float[3];
        float[] R = new float[9];
        // Combines the latest gravity and magnetic readings into a 3x3 rotation matrix; the
        // inclination matrix is not requested.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);


        // values[1] is pitch and values[2] is roll, both in radians, and both are turned into
        // degrees here.
        float y = (float)Math.toDegrees(values[1]);
        float z = (float)Math.toDegrees(values[2]);

        // Face down means roll within 5 degrees of ±180 and pitch within ±5. For example, z = -178
        // with y = 2 matches, while z = 170 does not.
        if(((z>=175&& z<=180)||(z>=-180&&z<=-175))&&y>=-5&&y<=5){
            // The launch happens only while this app's own process is in the foreground, so
            // turning the phone over inside other apps does nothing.
            if(isAppOnForeground()){
                // getLaunchIntentForPackage gives null when that package has no launch activity,
                // so nothing starts then. NEW_TASK is needed to start an activity from a Service
                // context.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.brinedor.paintlab");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                Log.i("main","朝下");
            }
        }
        Log.i("main",","+z+","+y);
    }

    /**
     * Looks for a running process named after this package with IMPORTANCE_FOREGROUND. A null
     * process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
