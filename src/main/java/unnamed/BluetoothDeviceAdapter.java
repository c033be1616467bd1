package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.abc.alarma.ActivacionParametricaActivity;
import com.abc.alarma.R;

import java.util.Map;

/**
 * Lists the saved devices ("name\naddress"); tapping one asks whether to delete it.
 */
public class BluetoothDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public final Map devices;

    public BluetoothDeviceAdapter(Map devices, int type) {
        this.devices = devices;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.fila_lista, parent, false);
        row.setOnClickListener(this);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText((String) devices.keySet().toArray()[position]);
    }

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    @Override
    public final void onClick(View v) {
        ((ActivacionParametricaActivity) v.getContext()).confirmDeleteBluetoothDevice(((TextView) v).getText().toString());
    }
}
