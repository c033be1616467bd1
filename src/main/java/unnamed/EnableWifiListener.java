/*
 * Sets pendingMode to 2 before launching the Wi-Fi panel through permissionLauncher, so the
 * launcher's result handler knows which mode to retry.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Opens the Wi-Fi panel; on return PermissionResultHandler retries the Wi-Fi mode.
 */
public class EnableWifiListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;

    public EnableWifiListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        self.pendingMode = 2;
        self.permissionLauncher.launch(new Intent(Settings.Panel.ACTION_WIFI));
    }
}
