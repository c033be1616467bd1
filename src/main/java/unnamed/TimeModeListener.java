package unnamed;

import android.content.Intent;
import android.widget.RadioGroup;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;
import com.abc.alarma.ServicioAlarma;

/**
 * Stores "RGfechahora1" (time window: 0 inside, 1 outside) and restarts the service when "Activar".
 */
public class TimeModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ActivacionParametricaActivity self;

    public TimeModeListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        AppPrefs.prefs.edit().putInt("RGfechahora1", checkedId == R.id.RGfechahora1_RB1 ? 1 : 0).apply();
        if (AppPrefs.prefs.getBoolean("Activar", false))
            self.getApplicationContext().startService(new Intent(self.getApplicationContext(), ServicioAlarma.class));
    }
}
