/*
 * The box's resource entry name serves both as its preferences key and to find its slot in
 * dayEnabled, so lunes is slot 0 and domingo is slot 6. Each day box id must be exactly one of
 * these seven names. After the update, startServiceIfEnabled runs so the service sees the new day.
 */
package unnamed;

import android.widget.CompoundButton;

import com.abc.alarma.ActivacionParametricaActivity;

import java.util.Arrays;

/**
 * Each day box has the id of its key, Monday first as in dayEnabled.
 */
public class DayCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ActivacionParametricaActivity self;

    public DayCheckListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String day = self.getResources().getResourceEntryName(buttonView.getId());
        self.dayEnabled[Arrays.asList("lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo").indexOf(day)] = isChecked;
        AppPrefs.prefs.edit().putBoolean(day, isChecked).apply();
        self.startServiceIfEnabled();
    }
}
