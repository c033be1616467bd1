/*
 * Radio-group handler for the Wi-Fi panel. RGwifi1_RB1 is saved as 1 and any other checked id as
 * 0, then the activity decides whether to restart the service.
 */
package unnamed;

import android.widget.RadioGroup;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;

/**
 * Stores "RGwifi1" (Wi-Fi networks: 0 connected, 1 not connected) and restarts the service when "Activar".
 */
public class WifiModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ActivacionParametricaActivity self;

    public WifiModeListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        AppPrefs.prefs.edit().putInt("RGwifi1", checkedId == R.id.RGwifi1_RB1 ? 1 : 0).apply();
        self.startServiceIfEnabled();
    }
}
