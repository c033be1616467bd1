/*
 * Launches the system's enable-Bluetooth request through the activity's bluetoothEnableLauncher.
 * The user's answer arrives later in that launcher's callback, not in this method.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Asks the system to turn Bluetooth on; BluetoothEnableResultHandler gets the answer.
 */
public class BluetoothEnableListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;

    public BluetoothEnableListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        self.bluetoothEnableLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }
}
