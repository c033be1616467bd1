/*
 * Sends the "silenciarAlarma" action to ServicioAlarma through startService. The button does not
 * finish the activity itself; the service handles the rest.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.abc.alarma.AlarmaActivity;
import com.abc.alarma.ServicioAlarma;

/**
 * "silenciar": the service silences the alarm and re-arms later.
 */
public class SilenceClickListener implements View.OnClickListener {
    public final AlarmaActivity activity;

    public SilenceClickListener(AlarmaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startService(new Intent("silenciarAlarma", null, activity, ServicioAlarma.class));
    }
}
