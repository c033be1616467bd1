package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import unnamed.AppPrefs;

/**
 * Stores motion sensitivity as progress plus one. For example, progress 0 is stored and shown as
 * 1.
 */
public class SensitivitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity.SelectionFragment owner;

    public SensitivitySeekBarListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    /**
     * Runs on every change, from the user or from code, so each step commits and restarts the
     * service.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Mientras se cambia el valor en la barra de progreso, almacena el valor seleccionado

        owner.motionSensitivity = progress + 1;
        SharedPreferences.Editor editor = AppPrefs.prefs.edit();
        editor.putInt("sensibilidadMovimiento", owner.motionSensitivity);
        editor.commit();

        // Va mostrando el valor leído

        owner.motionValue.setText(String.valueOf(owner.motionSensitivity));

        // Reactiva el servicio

        MainActivity.SelectionFragment.startServiceIfEnabled(owner);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
