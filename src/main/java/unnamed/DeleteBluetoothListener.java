/*
 * Removes the chosen entry from savedBluetoothDevices, refreshes the list and hides the group once
 * no device remains. It then saves and restarts through saveBluetoothDevicesAndStart, so the
 * screen and the stored copy match.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Deletes the confirmed device from the saved ones.
 */
public class DeleteBluetoothListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;
    /**
     * The key of the device in savedBluetoothDevices.
     */
    public final String name;

    public DeleteBluetoothListener(ActivacionParametricaActivity self, String name) {
        this.self = self;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        self.savedBluetoothDevices.remove(name);
        self.bluetoothList.getAdapter().notifyDataSetChanged();
        self.bluetoothGroup.setVisibility(self.savedBluetoothDevices.isEmpty() ? View.GONE : View.VISIBLE);
        ActivacionParametricaActivity.saveBluetoothDevicesAndStart(self);
    }
}
