/*
 * Finishes the alarm screen on the first broadcast it receives. It unregisters itself first, so a
 * later broadcast cannot reach an activity that has already finished.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.abc.alarma.AlarmaActivity;

/**
 * Closes the alarm screen once the alarm is silenced or the service stops.
 */
public class AlarmaSilencedReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver closes, also used as the context for its LocalBroadcastManager.
     */
    public final AlarmaActivity activity;

    public AlarmaSilencedReceiver(AlarmaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        activity.finish();
    }
}
