/*
 * Keeps the last accelerometer and magnetometer readings, turns them into a rotation matrix and
 * orientation on each sensor event, and fires onSensor on the change from not face down to face
 * down. Listening starts in the constructor; release stops it.
 */
package com.brinedor.photoplus.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and the magnetometer (as ScreenDownService does) and calls onSensor
 * once each time the device is turned face down.
 */
public abstract class OrientionSensor implements SensorEventListener {
    SensorManager manager;
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = new float[3];
    boolean faceDown;

    public OrientionSensor(Context ctx) {
        manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public abstract void onSensor();

    public void release() {
        if (manager != null) manager.unregisterListener(this);
        manager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copies are kept, so the stored readings stay as they were when each event arrived.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) accelerometerValues = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) magneticFieldValues = event.values.clone();
        float[] values = new float[3];
        float[] r = new float[9];
        // getRotationMatrix fails for readings it cannot use, such as the all-zero arrays held
        // before both sensors report.
        if (!SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues)) return;
        SensorManager.getOrientation(r, values);
        float y = (float) Math.toDegrees(values[1]);
        float z = (float) Math.toDegrees(values[2]);
        // Face down means roll within 5 degrees of 180 and pitch within 5 degrees of 0; for
        // example roll -178 and pitch 2 counts.
        boolean down = Math.abs(z) >= 175 && y >= -5 && y <= 5;
        // Fires only on the change into face down; staying face down does not fire again until the
        // device is turned up first.
        if (down && !faceDown) onSensor();
        faceDown = down;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
