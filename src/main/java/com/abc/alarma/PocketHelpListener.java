/*
 * Shows the pocket-mode help text in a dialog when clicked, reusing the generic text layout. It
 * has a single positive button whose handler, ConfirmDismissListener, receives this listener as
 * owner. Nothing is stored and the service is not touched.
 */
package com.abc.alarma;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PocketHelpListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment owner;

    public PocketHelpListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Muestra la ayuda sobre el modo bolsillo

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        LayoutInflater inflater = owner.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogo_texto, null);
        TextView Ttexto = dialogView.findViewById(R.id.texto);
        Ttexto.setText(R.string.SA_DialogoAyudaModoBolsilloTexto_Opción1);
        builder.setTitle(R.string.SA_DialogoAyudaModoBolsilloTítulo_Opción1);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.SA_DialogoAyudaModoBolsilloBotón1_Opción1, new ConfirmDismissListener(this));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
