/*
 * Records whether the charger is now connected, treating any action other than
 * ACTION_POWER_CONNECTED as a disconnect. It then fires origin 3 or 4 only if the user enabled
 * that direction. chargerConnected is updated even when no alarm fires.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.abc.alarma.ServicioAlarma;

/**
 * Charger connected (origin 3) and disconnected (origin 4) triggers.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    public final ServicioAlarma s;

    public PowerConnectionReceiver(ServicioAlarma s) {
        this.s = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        s.chargerConnected = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
        if (s.chargerConnected ? s.chargerConnect : s.chargerDisconnect)
            ServicioAlarma.activarAlarma(s, s.chargerConnected ? 3 : 4);
    }
}
