/*
 * Radio-group handler for the time-window panel. It maps RGfechahora1_RB1 to 1 and every other
 * checked id to 0, saves that value, then asks the activity to restart the service.
 */
package unnamed;

import android.widget.RadioGroup;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;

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
        self.startServiceIfEnabled();
    }
}
