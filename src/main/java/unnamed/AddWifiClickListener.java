/*
 * Serves both the add button and the OK of the dialog it opens: the button offers scanned
 * networks, and OK appends each checked name to savedWifiNetworks, refreshes the list and stores
 * it. A null wifiNetworks means no scan result yet.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;

import java.util.ArrayList;

/**
 * Offers the networks in reach that are not saved yet; the checked ones are saved on OK.
 * With no scan yet (Wi-Fi or location off), it scans again, which asks to turn them on.
 */
public class AddWifiClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;

    public AddWifiClickListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(View v) {
        if (self.wifiNetworks == null) {
            self.toggleWifiScan();
            return;
        }
        ArrayList<String> networks = new ArrayList<>(self.wifiNetworks);
        // Saved names are left out; for example, in-range networks X and Y with X saved offers
        // only Y.
        networks.removeAll(self.savedWifiNetworks);
        new AlertDialog.Builder(self)
                .setTitle(R.string.DiálogoAñadirRedWifiTítulo)
                .setMultiChoiceItems(networks.toArray(new String[0]), null, null)
                .setPositiveButton(android.R.string.ok, this)
                .create().show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.isItemChecked(i)) self.savedWifiNetworks.add(list.getItemAtPosition(i));
        self.wifiList.getAdapter().notifyDataSetChanged();
        // The saved group stays hidden while the saved list is empty.
        self.wifiGroup.setVisibility(self.savedWifiNetworks.isEmpty() ? View.GONE : View.VISIBLE);
        ActivacionParametricaActivity.saveWifiNetworksAndStart(self);
    }
}
