/*
 * Removes the chosen entry from savedWifiNetworks, refreshes the list and hides the group once no
 * network remains. It then saves and restarts through saveWifiNetworksAndStart, so the screen and
 * the stored copy match.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Deletes the confirmed network from the saved ones.
 */
public class DeleteWifiListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;
    /**
     * The key of the network in savedWifiNetworks.
     */
    public final String name;

    public DeleteWifiListener(ActivacionParametricaActivity self, String name) {
        this.self = self;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        self.savedWifiNetworks.remove(name);
        self.wifiList.getAdapter().notifyDataSetChanged();
        self.wifiGroup.setVisibility(self.savedWifiNetworks.isEmpty() ? View.GONE : View.VISIBLE);
        ActivacionParametricaActivity.saveWifiNetworksAndStart(self);
    }
}
