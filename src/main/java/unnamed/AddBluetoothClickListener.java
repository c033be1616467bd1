/*
 * Serves both the add button and the OK of the dialog it opens: the button offers bonded device
 * names, and OK copies each checked name with its bondedDevices value into savedBluetoothDevices,
 * refreshes the list and stores it. A null bondedDevices means nothing has been read yet.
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
 * Offers the bonded devices that are not saved yet; the checked ones are saved on OK.
 * With none read yet, it reads them again, which asks to turn Bluetooth on.
 */
public class AddBluetoothClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;

    public AddBluetoothClickListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(View v) {
        if (self.bondedDevices == null) {
            self.loadBondedDevices();
            return;
        }
        ArrayList<String> devices = new ArrayList<>(self.bondedDevices.keySet());
        // Names already saved are left out; for example, bonded A and B with B saved offers only
        // A.
        devices.removeAll(self.savedBluetoothDevices.keySet());
        new AlertDialog.Builder(self)
                .setTitle(R.string.DiálogoAñadirDispositivoBluetoothTítulo)
                .setMultiChoiceItems(devices.toArray(new String[0]), null, null)
                .setPositiveButton(android.R.string.ok, this)
                .create().show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.isItemChecked(i)) {
                Object name = list.getItemAtPosition(i);
                // The names come from the offered array, so each is a key of bondedDevices and its
                // value is copied unchanged.
                self.savedBluetoothDevices.put(name, self.bondedDevices.get(name));
            }
        self.bluetoothList.getAdapter().notifyDataSetChanged();
        // The saved group stays hidden while nothing is saved.
        self.bluetoothGroup.setVisibility(self.savedBluetoothDevices.isEmpty() ? View.GONE : View.VISIBLE);
        ActivacionParametricaActivity.saveBluetoothDevicesAndStart(self);
    }
}
