package com.abc.alarma;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Hides the time row while RBduracion1 (no fixed duration) is checked and shows it otherwise.
 */
public class LayoutVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final LinearLayout layoutIntroTiempo;

    public LayoutVisibilityListener(MainActivity.ActivationFragment owner, LinearLayout layoutIntroTiempo) {
        this.layoutIntroTiempo = layoutIntroTiempo;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Muestra u oculta el valor del tiempo de duración de alarma según su estado

        this.layoutIntroTiempo.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
