/*
 * Dialog button handler that closes the dialog and sends the system request to make the fragment's
 * admin component a device administrator. The request is launched through the fragment's result
 * launcher, together with an explanation text built from the app name and the saved state bundle.
 */
package com.abc.alarma;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks for the application to be made a Device Admin.
 */

public class DeviceAdminRequestListener implements DialogInterface.OnClickListener {
    public final Bundle savedState;
    public final MainActivity.ActivationFragment fragment;

    public DeviceAdminRequestListener(final MainActivity.ActivationFragment fragment, final Bundle savedState) {
        this.fragment = fragment;
        this.savedState = savedState;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        final Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        // The component and explanation extras are the keys read by the system add-device-admin
        // screen.
        intent.putExtra("android.app.extra.DEVICE_ADMIN", fragment.adminComponent);
        intent.putExtra("android.app.extra.ADD_EXPLANATION",
                fragment.getString(R.string.adminDispositivos_explicación2,
                        fragment.getResources().getString(R.string.app_name)));
        // SavedStateResultCallback reads this same key back from the result data, when result data
        // is returned.
        intent.putExtra("savedInstanceState", savedState);
        fragment.deviceAdminLauncher.launch(intent);
    }
}
