/*
 * Takes over the confirm button of the time picker dialog. The chosen time goes into both the
 * activity field and the preferences. All three labels are then recomputed from both fields, the
 * service gets its restart check, and only after that is the dialog dismissed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Once the picker dialog shows, its confirm button stores the chosen time in minutes after
 * midnight, refreshes the times and the duration, and closes the dialog.
 */
public class TimePickerShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final ActivacionParametricaActivity self;
    public final AlertDialog dialog;
    public final TimePicker picker;
    public final boolean isEndTime;

    public TimePickerShowListener(ActivacionParametricaActivity self, AlertDialog dialog, TimePicker picker, boolean isEndTime) {
        this.self = self;
        this.dialog = dialog;
        this.picker = picker;
        this.isEndTime = isEndTime;
    }

    @Override
    public final void onShow(DialogInterface d) {
        // AlertDialog.getButton returns the button only after the dialog is shown, so the listener
        // is attached here rather than when the dialog is built.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // getHour is 0 to 23 even in 12-hour view. For example, 9:30 gives 9*60+30 = 570, the
        // value the tests read back from minutosInicio.
        int minutes = picker.getHour() * 60 + picker.getMinute();
        if (isEndTime) self.endMinutes = minutes;
        else self.startMinutes = minutes;
        AppPrefs.prefs.edit().putInt(isEndTime ? "minutosFin" : "minutosInicio", minutes).apply();
        self.startTimeText.setText(self.formatTime(self.startMinutes, false));
        self.endTimeText.setText(self.formatTime(self.endMinutes, false));
        // The duration uses both fields, so changing one end updates it. For example, 1200 − 570 =
        // 630 is shown as 10:30.
        self.durationText.setText(self.formatTime(self.endMinutes - self.startMinutes, true));
        self.startServiceIfEnabled();
        dialog.dismiss();
    }
}
