/*
 * Records the spinner's alarm-sound choice and rebuilds playback for it. Positions below 20 are
 * built-in sounds stored by index, and later positions are custom files stored by name with index
 * -1. The media player is then prepared again, resumed if it was playing, and the service is
 * restarted if enabled.
 */
package com.abc.alarma;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import unnamed.AppPrefs;

public class SoundSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity.ActivationFragment owner;
    public final ArrayList sounds;
    public final Context context;

    public SoundSelectedListener(MainActivity.ActivationFragment owner, ArrayList sounds, Context context) {
        this.owner = owner;
        this.sounds = sounds;
        this.context = context;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {

        // Almacena el sonido seleccionado por el usuario

        if (position < 20) {
            owner.deleteButton.setVisibility(View.GONE);
            MainActivity.soundIndex = position;
            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putInt("Sonido", MainActivity.soundIndex);
            editor.commit();
        } else {
            owner.deleteButton.setVisibility(View.VISIBLE);
            // Index -1 marks that the sound comes from customSoundName instead of the built-in
            // list.
            MainActivity.soundIndex = -1;
            MainActivity.customSoundName = (String) sounds.get(position);
            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.putInt("Sonido", MainActivity.soundIndex);
            editor.apply();
            editor = AppPrefs.prefs.edit();
            editor.putString("SonidoPersonalizado", MainActivity.customSoundName);
            editor.apply();
        }

        // Genera el nuevo mediaPlayer con el nuevo sonido elegido

        boolean isMediaPlaying = MainActivity.mediaPlayer.isPlaying();
        MainActivity.preparePlayer(owner.activity, context.getApplicationContext(), false);
        if (isMediaPlaying) {
            MainActivity.mediaPlayer.start();
            owner.activity.playButton.setImageResource(R.drawable.ic_pausa);
        }

        // Rearranca el servicio

        owner.startServiceIfEnabled();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
