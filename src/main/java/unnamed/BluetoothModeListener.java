/*
 * Writes 1 when RGbluetooth1_RB1 is checked and 0 for any other checked id. It then calls
 * startServiceIfEnabled so the service can pick up the new value.
 */
package unnamed;

import android.widget.RadioGroup;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;

/**
 * Stores "RGbluetooth1" (Bluetooth devices: 0 connected, 1 not connected) and restarts the service when "Activar".
 */
public class BluetoothModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ActivacionParametricaActivity self;

    public BluetoothModeListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        AppPrefs.prefs.edit().putInt("RGbluetooth1", checkedId == R.id.RGbluetooth1_RB1 ? 1 : 0).apply();
        self.startServiceIfEnabled();
    }
}
