/*
 * Passes the stored permissions to the activity's requestPermissions with group as the request
 * code. The result callback can then tell which entry of AppPrefs.permissionGroups was answered.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Asks for the group's ungranted permissions; onRequestPermissionsResult gets the answer.
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;
    public final String[] permissions;
    public final int group;

    public PermissionRequestListener(ActivacionParametricaActivity self, String[] permissions, int group) {
        this.self = self;
        this.permissions = permissions;
        this.group = group;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        self.requestPermissions(permissions, group);
    }
}
