/*
 * Opens the alarm-duration dialog. Two radio buttons choose between no fixed duration and a
 * duration of 1 to 180 picked on a number picker. LayoutVisibilityListener shows or hides the
 * picker's container as the first button toggles. The dialog is preloaded from "Duracion", and OK
 * hands the first button and the picker to DurationOkListener, which stores 0 for no duration or
 * the picked value.
 */
package com.abc.alarma;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import unnamed.AppPrefs;

public class DurationDialogListener implements View.OnClickListener {
    public final MainActivity.ActivationFragment owner;

    public DurationDialogListener(MainActivity.ActivationFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = owner.activity;

        // Monta el cuadro de diálogo necesario para establecer la duración

        LayoutInflater inflater = owner.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cuadro_intro_duracion, null);
        RadioButton RBduracion1 = dialogView.findViewById(R.id.D1);
        RadioButton RBduracion2 = dialogView.findViewById(R.id.D2);
        LinearLayout layoutIntroTiempo = dialogView.findViewById(R.id.layoutIntroTiempo);
        NumberPicker NPintroTiempo = dialogView.findViewById(R.id.NPsegundos);
        NPintroTiempo.setMinValue(1);
        NPintroTiempo.setMaxValue(180);
        // The listener is attached before the initial state is set below, so checking the first
        // button also runs it.
        RBduracion1.setOnCheckedChangeListener(new LayoutVisibilityListener(owner, layoutIntroTiempo));

        // Obtiene los valores almacenados en las preferencias de usuario

        int duracionValue = AppPrefs.prefs.getInt("Duracion", 60);
        // Zero or a negative value means no fixed duration. With no stored key, the default 60
        // selects the second button and shows 60.
        if (duracionValue <= 0) {
            RBduracion1.setChecked(true);
            layoutIntroTiempo.setVisibility(View.GONE);
        } else {
            RBduracion2.setChecked(true);
            layoutIntroTiempo.setVisibility(View.VISIBLE);
        }
        NPintroTiempo.setValue(duracionValue);

        // Monta el cuadro de diálogo

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.CA_DialogoIntroDuraciónTítulo_Opción4a);
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DurationOkListener(owner, RBduracion1, NPintroTiempo));
        builder.setNegativeButton(android.R.string.cancel, new DurationCancelListener(owner));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
