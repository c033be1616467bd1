/*
 * Keeps the proximity threshold in step with the seek bar. Each progress change, including
 * setProgress calls from the increase and decrease buttons, updates the fragment's field, saves
 * it, shows it and restarts the service if it is enabled.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import unnamed.AppPrefs;

/**
 * Changes the "values" according to the seek bar current progress.
 */

public class ProximitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity.SelectionFragment pocketFragment;

    public ProximitySeekBarListener(MainActivity.SelectionFragment pocketFragment) {
        this.pocketFragment = pocketFragment;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // The increase and decrease listeners step from this field, so it must track the bar's
        // progress.
        pocketFragment.pocketThreshold = progress;
        final SharedPreferences.Editor editorPreferencias = AppPrefs.prefs.edit();
        editorPreferencias.putInt("proximidadModoBolsillo", pocketFragment.pocketThreshold);
        editorPreferencias.commit();
        pocketFragment.pocketValue.setText(String.valueOf(pocketFragment.pocketThreshold));
        MainActivity.SelectionFragment.startServiceIfEnabled(pocketFragment);
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
