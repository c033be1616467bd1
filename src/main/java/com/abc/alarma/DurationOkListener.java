package com.abc.alarma;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import unnamed.AppPrefs;

/**
 * Saves the duration from the dialog: 0 when RBduracion1 is checked, otherwise the picker value
 * from 1 to 180.
 */
public class DurationOkListener implements DialogInterface.OnClickListener {
    public final MainActivity.ActivationFragment owner;
    public final RadioButton RBduracion1;
    public final NumberPicker NPintroTiempo;

    public DurationOkListener(MainActivity.ActivationFragment owner, RadioButton RBduracion1, NumberPicker NPintroTiempo) {
        this.owner = owner;
        this.RBduracion1 = RBduracion1;
        this.NPintroTiempo = NPintroTiempo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int duracionValue;

        // The picker value is not read in this branch, so any number left in it is discarded.
        if (RBduracion1.isChecked()) {

            // El usuario no desea fijar duración

            duracionValue = 0;

            // Escribe el valor elegido en las preferencias de usuario

            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putInt("Duracion", duracionValue);
            editor.commit();

            // Muestra el valor cargado

            owner.durationText.setText(R.string.CA_Texto1_Opción4b);
        } else {

            // El usuario desea fijar duración

            duracionValue = NPintroTiempo.getValue();

            // Escribe el valor elegido en las preferencias de usuario

            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putInt("Duracion", duracionValue);
            editor.commit();

            // Muestra el valor cargado

            owner.durationText.setText(owner.getString(R.string.CA_Texto1_Opción4a, duracionValue));
        }

        // Reactiva el servicio

        owner.startServiceIfEnabled();
    }
}
