/*
 * Deletes the custom sound selected in the fragment's spinner. It falls back to built-in sound 0,
 * drops the file name from the "ListaSonidosPersonalizados" set and deletes the file from the
 * audio directory. It then persists the new selection, rebuilds the spinner list and restarts the
 * service.
 */
package com.abc.alarma;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppPrefs;

public class DeleteSoundListener implements View.OnClickListener {
    public final MainActivity.ActivationFragment owner;
    public final ArrayList sounds;
    public final Context context;

    public DeleteSoundListener(MainActivity.ActivationFragment owner, ArrayList sounds, Context context) {
        this.owner = owner;
        this.sounds = sounds;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {

        // Si el sonido seleccionado es personalizado se procede a borrarlo

        int position = owner.soundSpinner.getSelectedItemPosition();
        // Positions below 20 are built-in sounds, as in SoundSelectedListener, so clicking while
        // one is selected does nothing; at position 22 the deleted file is sounds.get(22).
        if (position >= 20) {
            MainActivity.soundIndex = 0;
            MainActivity.customSoundName = null;
            Set customSoundSet = AppPrefs.prefs.getStringSet("ListaSonidosPersonalizados", null);
            List<String> customSoundList;
            // A missing set is treated as empty, so the removal is a no-op and an empty set is
            // stored.
            if (customSoundSet == null) {
                customSoundList = new ArrayList<>();
            } else {
                customSoundList = new ArrayList<>(customSoundSet);
            }
            // The name is taken from sounds before loadSoundList runs, while the position still
            // points at the entry being deleted.
            customSoundList.remove(sounds.get(position));
            new File(MainActivity.audioDir, (String) sounds.get(position)).delete();
            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putInt("Sonido", MainActivity.soundIndex);
            editor.commit();
            editor = AppPrefs.prefs.edit();
            editor.putString("SonidoPersonalizado", MainActivity.customSoundName);
            editor.commit();
            editor = AppPrefs.prefs.edit();
            editor.putStringSet("ListaSonidosPersonalizados", new HashSet<>(customSoundList));
            editor.commit();

            // Actualiza la lista de sonidos

            owner.loadSoundList(context);

            // Rearranca el servicio

            owner.startServiceIfEnabled();
        }
    }
}
