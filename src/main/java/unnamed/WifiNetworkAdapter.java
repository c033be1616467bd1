/*
 * RecyclerView adapter over a set of strings, each shown in a fila_lista row, which must be a
 * TextView. Every row uses this adapter as its click listener. A click reads the row's text and
 * passes it to the activity's delete confirmation, choosing the Wi-Fi or Bluetooth method by type.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;

import java.util.Set;

/**
 * Lists the saved networks ("SSID\nBSSID", type 0) or, through BluetoothDeviceAdapter, the saved
 * devices ("name\naddress", type 1); tapping one asks whether to delete it.
 */
public class WifiNetworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public final Set networks;
    /**
     * 0 selects Wi-Fi deletion; any other value selects Bluetooth.
     */
    public final int type;

    public WifiNetworkAdapter(Set networks, int type) {
        this.networks = networks;
        this.type = type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fila_lista, parent, false);
        row.setOnClickListener(this);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    /**
     * Each bind copies the set into a fresh array and indexes it. Row order therefore follows the
     * set's iteration order, and every bind pays for a full copy.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText((String) networks.toArray()[position]);
    }

    @Override
    public final int getItemCount() {
        return networks.size();
    }

    @Override
    public final void onClick(View v) {
        // The row's context must be the ActivacionParametricaActivity itself, otherwise this cast
        // throws.
        ActivacionParametricaActivity activity = (ActivacionParametricaActivity) v.getContext();
        String name = ((TextView) v).getText().toString();
        if (type == 0)
            activity.confirmDeleteWifiNetwork(name);
        else
            activity.confirmDeleteBluetoothDevice(name);
    }
}
