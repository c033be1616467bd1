/*
 * Click handler for the start-time label; it opens the time picker, and the false flag passed to
 * showTimePickerDialog selects the start of the window, not the end.
 */
package unnamed;

import android.view.View;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Opens the picker of the start time.
 */
public class StartTimeClickListener implements View.OnClickListener {
    public final ActivacionParametricaActivity self;

    public StartTimeClickListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(View v) {
        ActivacionParametricaActivity.showTimePickerDialog(self, false);
    }
}
