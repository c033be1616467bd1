/*
 * Moves the motion-sensitivity bar up one step. Sensitivity equals progress plus one, so passing
 * it as the new progress advances the bar; for example, progress 4 (sensitivity 5) becomes 5,
 * capped at the bar maximum.
 */
package com.abc.alarma;

import android.view.View;

public class ProgressUpListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment owner;

    public ProgressUpListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Incrementa el valor de la barra de sensibilidad de movimiento

        int newProgress = owner.motionSensitivity < owner.motionSeek.getMax()+1 ? owner.motionSensitivity : owner.motionSeek.getMax();
        owner.motionSeek.setProgress(newProgress);
    }
}
