/*
 * On each scan broadcast, passes the latest results with a null second argument to
 * collectWifiNetworks. The add panel is shown only when wifiNetworks is non-empty afterwards, and
 * hidden otherwise.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Below R: lists the networks of each new scan.
 */
public class ScanResultsReceiver extends BroadcastReceiver {
    public final ActivacionParametricaActivity self;

    public ScanResultsReceiver(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        self.collectWifiNetworks(self.wifiManager.getScanResults(), null);
        self.setWifiAddPanelVisible(!self.wifiNetworks.isEmpty());
    }
}
