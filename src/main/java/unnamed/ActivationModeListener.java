/*
 * Turns the position of the checked radio button within the group into the activation mode of
 * ActivacionParametricaActivity, so the layout's radio order defines the modes, then restarts the
 * service.
 */
package unnamed;

import android.widget.RadioGroup;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * RG1: the index of the checked radio is the mode (0 none, 1 time, 2 Wi-Fi, 3 Bluetooth); restarts
 * the service when "Activar".
 */
public class ActivationModeListener implements RadioGroup.OnCheckedChangeListener {
    public final ActivacionParametricaActivity self;

    public ActivationModeListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        self.setMode(group.indexOfChild(group.findViewById(checkedId)));
        self.startServiceIfEnabled();
    }
}
