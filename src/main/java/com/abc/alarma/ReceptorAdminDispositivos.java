/*
 * Device administration receiver whose callbacks do nothing.
 */
package com.abc.alarma;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceptorAdminDispositivos extends DeviceAdminReceiver {

	@Override
	public final void onEnabled(Context context, Intent intent) {
	}

	@Override
	public final void onDisabled(Context context, Intent intent) {
	}

	/**
	 * Returning null shows no warning message when the user asks to disable administration.
	 */
	@Override
	public final CharSequence onDisableRequested(Context context, Intent intent) {
		// No hace falta código.
		return null;
	}
}
