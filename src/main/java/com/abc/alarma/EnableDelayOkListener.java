/*
 * Applies the delay picked in the enable-delay dialog: it stores the value under
 * "RetardoHabilitación", shows it in the fragment's enable-delay text and restarts the service if
 * enabled.
 */
package com.abc.alarma;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.NumberPicker;

import unnamed.AppPrefs;

public class EnableDelayOkListener implements DialogInterface.OnClickListener {
    public final MainActivity.ActivationFragment owner;
    public final NumberPicker NPintroTiempo;

    public EnableDelayOkListener(MainActivity.ActivationFragment owner, NumberPicker NPintroTiempo) {
        this.owner = owner;
        this.NPintroTiempo = NPintroTiempo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int delayValue = NPintroTiempo.getValue();

        // Escribe el valor introducido por el usuario

        SharedPreferences.Editor editor = AppPrefs.prefs.edit();
        editor.putInt("RetardoHabilitación", delayValue);
        // commit() writes synchronously, so the new delay is already stored when the service
        // restart below runs.
        editor.commit();

        // Muestra el valor cargado

        owner.enableDelayText.setText(owner.getString(R.string.CA_Texto2_Opción4, delayValue));

        // Reactiva el servicio

        owner.startServiceIfEnabled();
    }
}
