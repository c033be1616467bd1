/*
 * Captures one linear-acceleration reading for motion calibration. CalibrationOkListener registers
 * it, and the first matching event stores the X, Y and Z values in shared preferences, unregisters
 * the listener and restarts the service through the selection fragment reached via
 * owner.owner.owner.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import unnamed.AppPrefs;

public class AccelerometerListener implements SensorEventListener {
    public final CalibrationOkListener owner;
    public final SensorManager sensorManager;

    public AccelerometerListener(CalibrationOkListener owner, SensorManager sensorManager) {
        this.owner = owner;
        this.sensorManager = sensorManager;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type are ignored, so only a linear-acceleration sample is
        // stored and ends the capture.
        if (event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) return;

        float[] valores = event.values;
        float accelX = valores[0];
        float accelY = valores[1];
        float accelZ = valores[2];

        // Graba los valores de la aceleración

        SharedPreferences.Editor editor = AppPrefs.prefs.edit();
        editor.putFloat("acelX", accelX);
        editor.commit();
        editor = AppPrefs.prefs.edit();
        editor.putFloat("acelY", accelY);
        editor.commit();
        editor = AppPrefs.prefs.edit();
        editor.putFloat("acelZ", accelZ);
        editor.commit();
        // Unregistering right after the first sample makes the listener one-shot; otherwise every
        // event would rewrite the three values and restart the service.
        sensorManager.unregisterListener(this);

        // Reactiva el servicio

        MainActivity.SelectionFragment.startServiceIfEnabled(owner.owner.owner);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
