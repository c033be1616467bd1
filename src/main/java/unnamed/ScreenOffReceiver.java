/*
 * Calls the service's encenderPantalla on each broadcast, using the trigger id fixed when the
 * receiver was built.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.abc.alarma.ServicioAlarma;

/**
 * Screen turned off while the alarm sounds: show the flash screen.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    public final ServicioAlarma s;
    public final int id;

    public ScreenOffReceiver(ServicioAlarma s, int id) {
        this.s = s;
        this.id = id;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        s.encenderPantalla(id);
    }
}
