/*
 * Calls showTimePickerDialog with true, the flag that selects the end time.
 */
package unnamed;

import android.view.View;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Opens the picker of the end time.
 */
public class EndTimeClickListener implements View.OnClickListener {
    public final ActivacionParametricaActivity self;

    public EndTimeClickListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(View v) {
        ActivacionParametricaActivity.showTimePickerDialog(self, true);
    }
}
