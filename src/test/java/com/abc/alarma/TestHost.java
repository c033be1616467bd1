/*
 * The provider is added only once per JVM, so keys it already holds survive from test to test.
 * Only the fields listed in install are reset, and callers run install before building an
 * activity.
 */
package com.abc.alarma;

import androidkeystore.AndroidKeyStoreProvider;

import com.android.billingclient.api.BillingClient;

import unnamed.AppPrefs;

/**
 * The host's side of every test: installs the AndroidKeyStore stand-in and clears the static
 * state that Robolectric keeps from one test to the next.
 */
public final class TestHost {
    private TestHost() {
    }

    public static void install() {
        AndroidKeyStoreProvider.install();
        AppPrefs.prefs = null;
        AppPrefs.idPago = false;
        BillingClient.ownedPurchases.clear();
        MainActivity.billingClient = null;
        MainActivity.mediaPlayer = null;
        MainActivity.recording = false;
        ServicioAlarma.alarmaActiva = false;
    }
}
