/*
 * Sensor listener that shows live readings in the selection fragment. Proximity events update the
 * distance summary and light events update the illuminance summary. Events from any other sensor
 * type fall through the switch and are ignored.
 */
package com.abc.alarma;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/*
 * Proximity and illuminance sensor listener:
 * shows the current values.
 */

public class ProximitySensorListener implements SensorEventListener {
    public final MainActivity.SelectionFragment pocketFragment;

    public ProximitySensorListener(final MainActivity.SelectionFragment pocketFragment) {
        this.pocketFragment = pocketFragment;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) { }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:  // Proximity
                // The reading is multiplied by 10 and truncated. For example, 4.56 becomes 45.
                pocketFragment.pocketSummary.setText(pocketFragment.getString(R.string.lecturaDistancia,
                        (int) (10 * event.values[0])));
                break;
            case Sensor.TYPE_LIGHT:  // Illuminance
                // The light value is passed as the raw float, with no scaling.
                pocketFragment.lightSummary.setText(pocketFragment.getString(R.string.lecturaIluminancia,
                        event.values[0]));
                break;
        }
    }
}
