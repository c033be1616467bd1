/*
 * Keeps the light threshold in step with the seek bar. On every progress change, including ones
 * made by code, it sets the fragment's field, stores it under the light preference key, shows the
 * number and restarts the service if it is enabled.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import unnamed.AppPrefs;

/**
 * Changes the "values" according to the seek bar current progress.
 */

public class IlluminanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity.SelectionFragment pocketFragment;

    public IlluminanceSeekBarListener(MainActivity.SelectionFragment pocketFragment) {
        this.pocketFragment = pocketFragment;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        pocketFragment.lightThreshold = progress;
        final SharedPreferences.Editor editorPreferencias = AppPrefs.prefs.edit();
        editorPreferencias.putInt("iluminanciaModoBolsillo", pocketFragment.lightThreshold);
        // commit writes synchronously, so the new value is stored before startServiceIfEnabled
        // runs below.
        editorPreferencias.commit();
        pocketFragment.lightValue.setText(String.valueOf(pocketFragment.lightThreshold));
        MainActivity.SelectionFragment.startServiceIfEnabled(pocketFragment);
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
