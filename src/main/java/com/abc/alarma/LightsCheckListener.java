/*
 * Stores the lights switch state with a synchronous commit. It then asks the activation fragment
 * to restart the service if it is enabled, so the restart happens after the new value is saved.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import unnamed.AppPrefs;

/**
 * Enables or disables the "light turning on" functionality.
 */

public class LightsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.ActivationFragment fragment;

    public LightsCheckListener(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final SharedPreferences.Editor editorPreferencias = AppPrefs.prefs.edit();
        editorPreferencias.putBoolean("EncenderLuces", isChecked);
        editorPreferencias.commit();
        fragment.startServiceIfEnabled();
    }
}
