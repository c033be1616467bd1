/*
 * Sets the light seek bar one step below the fragment's lightThreshold, never below 0; for
 * example, threshold 7 sets progress 6, and threshold 0 stays 0.
 */
package com.abc.alarma;

import android.view.View;

public class ProgressDecrementListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment owner;

    public ProgressDecrementListener(MainActivity.SelectionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Disminuye el valor de la barra luminosidad

        int lightThreshold = owner.lightThreshold;
        owner.lightSeek.setProgress(lightThreshold > 0 ? lightThreshold - 1 : 0);
    }
}
