/*
 * Each run asks BatteryManager whether the device is charging at a capacity of 100 percent or more
 * and, if so, calls activarAlarma with origin 5; otherwise it does nothing.
 */
package unnamed;

import android.content.Context;
import android.os.BatteryManager;

import com.abc.alarma.ServicioAlarma;

/**
 * Periodic check: battery full while on the charger fires origin 5.
 */
public class BatteryLevelTask implements Runnable {
    public final ServicioAlarma s;

    public BatteryLevelTask(ServicioAlarma s) {
        this.s = s;
    }

    @Override
    public final void run() {
        // The state is read fresh on every run, never cached between runs.
        BatteryManager battery = (BatteryManager) s.getSystemService(Context.BATTERY_SERVICE);
        // isCharging is also true once the battery is full on the charger
        if (battery.isCharging() && battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) >= 100)
            ServicioAlarma.activarAlarma(s, 5);
    }
}
