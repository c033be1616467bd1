/*
 * Service sensor listener that turns readings into alarms. Linear acceleration minus the
 * calibration on the service triggers mode 2 when its magnitude exceeds motionThreshold. Proximity
 * and light readings are combined into a pocket state, and only a change of that state triggers
 * mode 0 (put in the pocket) or mode 1 (taken out), each only when its option is enabled.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.abc.alarma.ServicioAlarma;

/**
 * Pocket (proximity and light) and motion triggers of the service.
 */
public class AlarmSensorListener implements SensorEventListener {
    public final ServicioAlarma s;
    // última lectura de proximidad x10; -1 = ninguna todavía
    public float proximity = -1f;

    public AlarmSensorListener(ServicioAlarma s) {
        this.s = s;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Motion returns at once; proximity and light fall through to the pocket check, and other
        // sensors are ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LINEAR_ACCELERATION:
                // aceleración menos la calibración
                float x = event.values[0] - s.accelX;
                float y = event.values[1] - s.accelY;
                float z = event.values[2] - s.accelZ;
                // For example, calibration (0,0,0) and a reading of (3,4,0) give a magnitude of 5,
                // which exceeds a threshold of 4.
                if (s.motionEnabled && Math.sqrt(x * x + y * y + z * z) > s.motionThreshold)
                    ServicioAlarma.activarAlarma(s, 2);
                return;
            case Sensor.TYPE_PROXIMITY:
                // Scaled by ten to match proximityThreshold; for example, 1.5 becomes 15.
                proximity = event.values[0] * 10;
                break;
            case Sensor.TYPE_LIGHT:
                // sin lectura de luz (-1) cuenta como oscuridad
                s.sensorValue = event.values[0];
                break;
            default:
                return;
        }
        // No pocket decision is made before the first proximity reading.
        if (proximity < 0)
            return;
        // en el bolsillo: cerca y a oscuras
        boolean pocket = proximity < s.proximityThreshold && s.sensorValue < s.lightThreshold;
        // Fires only on a change, so staying in the pocket triggers once; for example, proximity 0
        // below 20 and light 2 below 10 turn the state to pocket once.
        if (pocket == s.inPocket)
            return;
        s.inPocket = pocket;
        if (pocket && s.pocketEnter)
            ServicioAlarma.activarAlarma(s, 0);
        else if (!pocket && s.pocketExtract)
            ServicioAlarma.activarAlarma(s, 1);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
