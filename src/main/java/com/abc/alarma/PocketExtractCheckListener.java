/*
 * Stores the pocket-extract option under its preference key with a synchronous commit. It then
 * restarts the detection service through the fragment's static helper if the service is enabled.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import unnamed.AppPrefs;

/**
 * Saves the option and restarts the detection service if it is enabled.
 */

public class PocketExtractCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.SelectionFragment pocketFragment;
    public PocketExtractCheckListener(MainActivity.SelectionFragment pocketFragment) {
        this.pocketFragment = pocketFragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final SharedPreferences.Editor editorPreferencia = AppPrefs.prefs.edit();
        editorPreferencia.putBoolean("ExtraerBolsillo", isChecked);
        // Committed before the restart so the saved value is already written.
        editorPreferencia.commit();
        MainActivity.SelectionFragment.startServiceIfEnabled(pocketFragment);
    }
}
