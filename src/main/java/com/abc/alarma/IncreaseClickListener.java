/*
 * Moves the proximity seek bar one step up from the fragment's stored threshold. The seek bar
 * listener then saves the value.
 */
package com.abc.alarma;

import android.view.View;

/**
 * Increases the current value of the proximity seek bar.
 */

public class IncreaseClickListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment pocketFragment;

    public IncreaseClickListener(final MainActivity.SelectionFragment pocketFragment) {
        this.pocketFragment = pocketFragment;
    }

    @Override
    public final void onClick(final View v) {
        // Clamped to the bar's max. For example, with a max of 10 and a threshold of 10, progress
        // stays at 10.
        pocketFragment.proximitySeek.setProgress(
                Math.min(pocketFragment.pocketThreshold + 1, pocketFragment.proximitySeek.getMax()));
    }
}
