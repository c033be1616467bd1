/*
 * Sends the "apagarAlarma" action to ServicioAlarma through startService. The button does not
 * finish the activity itself.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.abc.alarma.AlarmaActivity;
import com.abc.alarma.ServicioAlarma;

/**
 * "apagar": the service turns the alarm off and stops.
 */
public class DismissClickListener implements View.OnClickListener {
    public final AlarmaActivity activity;

    public DismissClickListener(AlarmaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startService(new Intent("apagarAlarma", null, activity, ServicioAlarma.class));
    }
}
