/*
 * Reuses WifiNetworkAdapter over the map's key set, the "name\naddress" strings; the values are
 * never shown. The key set is a live view, so removals from the map show after the adapter is
 * notified.
 */
package unnamed;

import java.util.Map;

/**
 * Lists the saved devices ("name\naddress"), the keys of the map, as WifiNetworkAdapter does.
 */
public class BluetoothDeviceAdapter extends WifiNetworkAdapter {
    public BluetoothDeviceAdapter(Map devices, int type) {
        super(devices.keySet(), type);
    }
}
