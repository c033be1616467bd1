/*
 * Moves the motion-sensitivity bar down one step. Sensitivity is kept as progress plus one, so
 * sensitivity 5 (progress 4) gives newProgress 4 and sets progress 3.
 */
package com.abc.alarma;

import android.view.View;

public class ProgressDownListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment owner;

    public ProgressDownListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Disminuye el valor de la barra de sensibilidad de movimiento

        int newProgress = 0;
        if (owner.motionSensitivity > 1) newProgress = owner.motionSensitivity - 1;
        owner.motionSeek.setProgress(newProgress - 1);
    }
}
