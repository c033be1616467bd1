/*
 * Shows the motion-sensor calibration prompt when clicked, using a generic text layout. Its
 * positive button starts calibration through CalibrationOkListener, and its negative button closes
 * it through CalibrationCancelListener. Both receive this listener as owner, which gives the
 * calibration chain a route back to the selection fragment.
 */
package com.abc.alarma;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class CalibrationDialogListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment owner;

    public CalibrationDialogListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Monta el dialogo de calibración del sensor de aceleración

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        LayoutInflater inflater = owner.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogo_texto, null);
        TextView Ttexto = dialogView.findViewById(R.id.texto);
        Ttexto.setText(R.string.SA_DialogoCalibraciónSensorMovimientoTexto1_Opción2);
        builder.setTitle(R.string.SA_DialogoCalibraciónSensorMovimientoTítulo_Opción2);
        builder.setView(dialogView);
        // CalibrationOkListener reaches the activity as owner.owner.activity, and
        // AccelerometerListener reaches the fragment through this same chain.
        builder.setPositiveButton(R.string.SA_DialogoCalibraciónSensorMovimientoBotón1_Opción2, new CalibrationOkListener(this));
        builder.setNegativeButton(R.string.SA_DialogoCalibraciónSensorMovimientoBotón2_Opción2, new CalibrationCancelListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
