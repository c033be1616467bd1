/*
 * Starts calibration once the user confirms. It dismisses the dialog, looks up the default
 * linear-acceleration sensor and registers a one-shot AccelerometerListener at the fastest rate.
 * When the device has no such sensor, it shows a toast and registers nothing.
 */
package com.abc.alarma;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import unnamed.AppPrefs;

public class CalibrationOkListener implements DialogInterface.OnClickListener {
    public final CalibrationDialogListener owner;

    public CalibrationOkListener(CalibrationDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Obtiene el sensor de aceleración lineal

        SensorManager sensorManager = (SensorManager) owner.owner.activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // In this case no calibration values are written and the service is not restarted, since
        // only AccelerometerListener does those steps.
        if (sensor == null) {
            AppPrefs.showToast(owner.owner.activity, R.string.Tostada2);
            return;
        }

        // Registra el listener del sensor de aceleración

        sensorManager.registerListener(new AccelerometerListener(this, sensorManager), sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
}
