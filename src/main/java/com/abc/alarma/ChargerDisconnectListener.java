/*
 * Each change of the charger-disconnect switch is stored under "DesconectarCargador", and the
 * service is then restarted if it is enabled.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import unnamed.AppPrefs;

public class ChargerDisconnectListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.SelectionFragment owner;

    public ChargerDisconnectListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Almacena el valor seleccionado por el usuario

        SharedPreferences.Editor editor = AppPrefs.prefs.edit();
        editor.putBoolean("DesconectarCargador", isChecked);
        // commit() is synchronous, so the value is persisted before the restart call reads
        // settings.
        editor.commit();

        // Reactiva el servicio

        MainActivity.SelectionFragment.startServiceIfEnabled(owner);
    }
}
