/*
 * Opens the activation-delay dialog when its view is clicked. It inflates a layout with a number
 * picker limited to 0–30 and preloads it from the "RetardoActivación" preference. The OK button
 * goes to ActivateDelayOkListener, which reads that same picker, and Cancel goes to
 * ActivateDelayCancelListener.
 */
package com.abc.alarma;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import unnamed.AppPrefs;

public class ActivateDelayDialogListener implements View.OnClickListener {
    public final MainActivity.ActivationFragment owner;

    public ActivateDelayDialogListener(MainActivity.ActivationFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        MainActivity activity = owner.activity;

        // Monta el cuadro de diálogo necesario para establecer el retardo de activación

        LayoutInflater inflater = owner.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cuadro_intro_retardo, null);
        TextView Tintro = dialogView.findViewById(R.id.texto1);
        Tintro.setText(R.string.CA_DialogoIntroRetardoActivaciónTexto1_Opción4b);
        NumberPicker NPintroTiempo = dialogView.findViewById(R.id.NPsegundos);
        NPintroTiempo.setMinValue(0);
        NPintroTiempo.setMaxValue(30);

        // Obtiene los valores almacenados en las preferencias de usuario

        int delayValue = AppPrefs.prefs.getInt("RetardoActivación", 0);
        // A missing key yields the default 0, and a negative stored value is shown as the picker
        // minimum; for example, -5 becomes 0.
        if (delayValue < 0) delayValue = 0;
        NPintroTiempo.setValue(delayValue);

        // Monta el cuadro de diálogo

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.CA_DialogoIntroRetardoActivaciónTítulo_Opción4b);
        builder.setView(dialogView);
        // The picker itself is passed to the OK listener, so the value read is the one on screen
        // when OK is pressed.
        builder.setPositiveButton(android.R.string.ok, new ActivateDelayOkListener(owner, NPintroTiempo));
        builder.setNegativeButton(android.R.string.cancel, new ActivateDelayCancelListener(owner));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
