/*
 * Sets the light seek bar one step above the fragment's lightThreshold, capped at the bar maximum;
 * for example, threshold 7 with maximum 10 sets 8, and threshold 10 stays 10.
 */
package com.abc.alarma;

import android.view.View;

public class ProgressIncrementListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment owner;

    public ProgressIncrementListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Incrementa el valor de la barra de luminosidad

        int lightThreshold = owner.lightThreshold;
        owner.lightSeek.setProgress(lightThreshold < owner.lightSeek.getMax() ? lightThreshold + 1 : owner.lightSeek.getMax());
    }
}
