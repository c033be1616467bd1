/*
 * Handles the lock screen switch. Turning it off is stored at once. Turning it on is stored only
 * when overlay drawing is already allowed. Otherwise the box goes back to unchecked and the
 * overlay permission settings screen opens for this package. OverlayPermissionCallback then sets
 * the box again.
 */
package com.abc.alarma;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CompoundButton;

import unnamed.AppPrefs;

/**
 * Enables or disables showing the activation over the lock screen.
 */

public class LockScreenCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.ActivationFragment fragment;

    public LockScreenCheckListener(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Only enabling needs the overlay permission; disabling always goes to the else branch.
        if (isChecked) {
            // Requerir activación del ajuste.
            if (Settings.canDrawOverlays(fragment.activity.getApplicationContext())) {
                final SharedPreferences.Editor editorPreferencia = AppPrefs.prefs.edit();
                editorPreferencia.putBoolean("EncenderPantallaBloqueo", isChecked);
                editorPreferencia.commit();
                fragment.startServiceIfEnabled();
            } else {
                buttonView.setChecked(false);  // off until the callback: checking it again stores it
                final Intent requestPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                requestPermissionIntent.setData(Uri.parse("package:" + fragment.activity.getPackageName()));
                // When the settings screen returns, the result callback checks the box if the
                // permission is now granted. That change runs this method again and stores true.
                fragment.overlayLauncher.launch(requestPermissionIntent);
            }
        } else {
            // Same store-and-restart steps as the granted case, here saving false.
            final SharedPreferences.Editor editorPreferencia = AppPrefs.prefs.edit();
            editorPreferencia.putBoolean("EncenderPantallaBloqueo", isChecked);
            editorPreferencia.commit();
            fragment.startServiceIfEnabled();
        }
    }
}
