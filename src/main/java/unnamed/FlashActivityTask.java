/*
 * Starts FlashActivity from the service with NEW_TASK, which a non-activity context needs. id goes
 * in the "tipoActivación" extra, the same key AlarmStartTask uses for the alarm screen.
 */
package unnamed;

import android.content.Intent;

import com.abc.alarma.FlashActivity;
import com.abc.alarma.ServicioAlarma;

/**
 * Shows the flash screen, telling which trigger fired.
 */
public class FlashActivityTask implements Runnable {
    public final ServicioAlarma s;
    public final int id;

    public FlashActivityTask(ServicioAlarma s, int id) {
        this.s = s;
        this.id = id;
    }

    @Override
    public final void run() {
        s.startActivity(new Intent(s, FlashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("tipoActivación", id));
    }
}
