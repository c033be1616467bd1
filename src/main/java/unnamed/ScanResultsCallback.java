/*
 * On each scan, passes the latest results with a null second argument to collectWifiNetworks. It
 * then shows the add panel only when wifiNetworks is non-empty.
 */
package unnamed;

import android.net.wifi.WifiManager;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * From R up: lists the networks of each new scan.
 */
public class ScanResultsCallback extends WifiManager.ScanResultsCallback {
    public final ActivacionParametricaActivity self;

    public ScanResultsCallback(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onScanResultsAvailable() {
        self.collectWifiNetworks(self.wifiManager.getScanResults(), null);
        self.setWifiAddPanelVisible(!self.wifiNetworks.isEmpty());
    }
}
