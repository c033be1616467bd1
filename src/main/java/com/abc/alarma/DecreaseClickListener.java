/*
 * Moves the proximity seek bar one step down from the fragment's stored threshold. Setting the
 * progress fires the seek bar listener, which saves the new value.
 */
package com.abc.alarma;

import android.view.View;

/**
 * Decreases the current value of the proximity seek bar.
 */

public class DecreaseClickListener implements View.OnClickListener {
    public final MainActivity.SelectionFragment pocketFragment;

    public DecreaseClickListener(final MainActivity.SelectionFragment pocketFragment) {
        this.pocketFragment = pocketFragment;
    }

    @Override
    public final void onClick(final View v) {
        // Clamped at 0. With a threshold of 0, the bar stays at 0 instead of going to -1.
        pocketFragment.proximitySeek.setProgress(
                Math.max(pocketFragment.pocketThreshold - 1, 0)) ;
    }
}
