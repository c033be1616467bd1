/*
 * Stores the vibration switch state with a synchronous commit. It then asks the activation
 * fragment to restart the service if it is enabled, so the service starts after the new value is
 * saved.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import unnamed.AppPrefs;

/**
 * Enables or disables the vibration.
 */

public class VibrationCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.ActivationFragment fragment;

    public VibrationCheckListener(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final SharedPreferences.Editor editorPreferencia = AppPrefs.prefs.edit();
        editorPreferencia.putBoolean("ActivarVibracion", isChecked);
        editorPreferencia.commit();
        fragment.startServiceIfEnabled();
    }
}
