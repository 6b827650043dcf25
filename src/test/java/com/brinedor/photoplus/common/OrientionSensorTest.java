/*
 * Drives OrientionSensor with accelerometer and magnetic-field events through Robolectric's shadow
 * SensorManager and counts onSensor calls. Turning the device face down (z going from 9.8 to -9.8)
 * fires once, and more face-down readings do not fire again. A face-up reading arms it for the
 * next turn, and after release no flip is counted.
 */
package com.brinedor.photoplus.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientionSensorTest {
    /**
     * Incremented by the anonymous subclass's onSensor. It is a field because the anonymous class
     * needs a counter it can change.
     */
    int calls;

    @Test public void firesOncePerTurnFaceDown() {
        Context ctx = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        OrientionSensor s = new OrientionSensor(ctx) {
            @Override public void onSensor() { calls++; }
        };
        // Face up, with a magnetic reading first: no call yet, since the device has not turned
        // down.
        send(sm, mag, 0, 20, 40);
        send(sm, acc, 0, 0, 9.8f);
        assertEquals(0, calls);
        send(sm, mag, 0, 20, -40);
        send(sm, acc, 0, 0, -9.8f);
        // A second face-down reading with a small tilt must not fire again: one call per turn.
        send(sm, acc, 0, 0.1f, -9.8f);
        assertEquals(1, calls);
        send(sm, mag, 0, 20, 40);
        send(sm, acc, 0, 0, 9.8f);
        send(sm, mag, 0, 20, -40);
        send(sm, acc, 0, 0, -9.8f);
        assertEquals(2, calls);
        // After release, the same up-down flip must leave the count at 2.
        s.release();
        send(sm, acc, 0, 0, 9.8f);
        send(sm, acc, 0, 0, -9.8f);
        assertEquals(2, calls);
    }

    /**
     * Builds one three-axis event for the given sensor, stamped with the current nanoTime, and
     * hands it to the listeners registered on the shadow manager.
     */
    void send(SensorManager sm, Sensor sensor, float x, float y, float z) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).setTimestamp(System.nanoTime()).build());
    }
}
