/*
 * Sets pendingMode to 2 before opening the location settings through permissionLauncher, so the
 * shared result handler retries mode 2 whatever the user changed there.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Opens the location settings; on return PermissionResultHandler retries the Wi-Fi mode.
 */
public class LocationEnableListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;

    public LocationEnableListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        self.pendingMode = 2;
        self.permissionLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
