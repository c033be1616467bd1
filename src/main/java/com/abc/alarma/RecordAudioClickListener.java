package com.abc.alarma;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppPrefs;

/**
 * Stops and saves an ongoing recording, or shows the dialog for the record name.
 */

public class RecordAudioClickListener implements View.OnClickListener {
    public final MainActivity.ActivationFragment fragment;
    public RecordAudioClickListener(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        if (MainActivity.recording) {  // Si está grabando:
            // The recorder is stopped, then reset so it can be set up for the next recording.
            MainActivity.recorder.stop();
            MainActivity.recording = false;
            MainActivity.recorder.reset();
            fragment.activity.recordButton.setText(R.string.CA_GrabarAudio1_Opción1);

            // Se guarda la grabación en la aplicación:
            MainActivity.soundIndex = -1;
            MainActivity.customSoundName = MainActivity.recordingFile.getName();

            // Sonidos personalizados. Hago una lista tipo ArrayList
            // para poder añadir la nueva grabación y luego guardarla a SharedPreferences:
            Set<String> sSounds = AppPrefs.prefs.getStringSet(
                    "ListaSonidosPersonalizados", null);
            // The stored set is copied rather than edited in place, because SharedPreferences does
            // not allow changing the set it returns.
            final List<String> listaSonidosPersonalizados = sSounds == null ?
                    new ArrayList<>() : new ArrayList<>(sSounds);

            // Lo añado a esa lista y luego lo guardo de nuevo como HashSet.
            listaSonidosPersonalizados.add(MainActivity.customSoundName);

            // Guardo en SharedPreferences la lista y el sonido actualizado:
            final SharedPreferences.Editor editorPreferencias = AppPrefs.prefs.edit();
            // The three commits are separate synchronous writes; the service restart below comes
            // after all of them.
            editorPreferencias.putInt("Sonido", MainActivity.soundIndex);
            editorPreferencias.commit();
            final SharedPreferences.Editor editorNombre = AppPrefs.prefs.edit();
            editorNombre.putString("SonidoPersonalizado", MainActivity.customSoundName);
            editorNombre.commit();
            final SharedPreferences.Editor editorLista = AppPrefs.prefs.edit();
            editorLista.putStringSet("ListaSonidosPersonalizados", new HashSet<>(listaSonidosPersonalizados));
            editorLista.commit();

            // Y se reinicia el servicio para que el cambio surta efecto.
            fragment.loadSoundList(fragment.activity);
            fragment.startServiceIfEnabled();

        } else {
            // Si no está grabando, se piden los permisos y se muestra el diálogo del nombre.
            if (fragment.activity.checkPermissionsAndRequest(4)) {

                fragment.activity.showRecordNameDialog(fragment.activity.recordButton);
            }
        }
    }
}
