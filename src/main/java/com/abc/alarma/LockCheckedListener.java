/*
 * Keeps the "ActivarBloqueo" preference in step with the device-lock box. Turning the box on first
 * calls ensureDeviceAdmin, and only when that returns true is true stored and the service
 * restarted. Otherwise a toast is shown and deviceLockCheck is unchecked. Turning the box off
 * stores false and restarts the service with no check.
 */
package com.abc.alarma;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import unnamed.AppPrefs;

public class LockCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.ActivationFragment owner;
    public final CheckBox deviceLockCheck;

    public LockCheckedListener(MainActivity.ActivationFragment owner, CheckBox deviceLockCheck) {
        this.owner = owner;
        this.deviceLockCheck = deviceLockCheck;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (MainActivity.ActivationFragment.ensureDeviceAdmin(owner, owner.activity, null)) {

                // Almacena el valor seleccionado por el usuario

                SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                editor.putBoolean("ActivarBloqueo", isChecked);
                editor.commit();

                // Reactiva el servicio

                owner.startServiceIfEnabled();
            } else {
                AppPrefs.showToast(owner.activity.getApplicationContext(), R.string.TostadaBloqueo1);
                // On the failed-admin path nothing is written here, so the box is reverted while
                // the preference keeps whatever value it held.
                deviceLockCheck.setChecked(false);
            }
        }  else {

            // Almacena el valor seleccionado por el usuario

            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putBoolean("ActivarBloqueo", isChecked);
            editor.commit();

            // Reactiva el servicio

            owner.startServiceIfEnabled();
        }
    }
}
