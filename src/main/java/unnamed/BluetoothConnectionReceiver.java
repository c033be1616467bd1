/*
 * Tracks connected Bluetooth devices by address in the service's connectedBluetoothDevices.
 * ACTION_ACL_CONNECTED adds the address, and any other action delivered here removes it. Adding
 * and removing both use the address string, never the device object.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.abc.alarma.ServicioAlarma;

/**
 * Keeps the addresses of the connected Bluetooth devices up to date.
 */
public class BluetoothConnectionReceiver extends BroadcastReceiver {
    public final ServicioAlarma s;

    public BluetoothConnectionReceiver(ServicioAlarma s) {
        this.s = s;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The device is read before the action is checked, so both branches use the same address.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()))
            s.connectedBluetoothDevices.add(device.getAddress());
        else
            s.connectedBluetoothDevices.remove(device.getAddress());
    }
}
