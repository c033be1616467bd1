/*
 * When its box is checked, shows a toast and unchecks the insert-pocket and extract-pocket boxes.
 * In either state it then restarts the service if enabled, and it stores no preference itself.
 */
package com.abc.alarma;

import android.widget.CompoundButton;

import unnamed.AppPrefs;

public class ExclusiveCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity.SelectionFragment owner;

    public ExclusiveCheckListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            // Desmarca el resto de opciones

            AppPrefs.showToast(owner.activity, R.string.Tostada1);
            owner.insertPocketCheck.setChecked(false);
            owner.extractPocketCheck.setChecked(false);
        }

        // Reactiva el servicio

        MainActivity.SelectionFragment.startServiceIfEnabled(owner);
    }
}
