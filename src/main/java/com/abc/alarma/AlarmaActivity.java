/*
 * Shows the alarm screen without a title bar, using the saved theme and night mode, and turns the
 * screen on without showing above the lock screen. It registers a receiver for the
 * "alarmaSilenciada" and "servicioCerrado" local broadcasts and attaches listeners to the silence
 * and dismiss buttons. It then shows a text chosen by the "tipoActivación" extra of the launching
 * intent.
 */
package com.abc.alarma;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.AppPrefs;
import unnamed.AlarmaSilencedReceiver;
import unnamed.SilenceClickListener;
import unnamed.DismissClickListener;

public class AlarmaActivity extends AppCompatActivity {

	/**
	 * Alias of this, passed as the context to AppPrefs and LocalBroadcastManager.
	 */
	public final AlarmaActivity self = this;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise the framework throws.
		getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppPrefs.applyNightMode(self, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

		// The theme must be set before setContentView so the layout inflates with it;
		// AppPrefs.themeIndex must be a valid index into AppPrefs.THEMES.
		setTheme(AppPrefs.THEMES[AppPrefs.themeIndex]);
		setContentView(R.layout.activity_alarma);
		setTitle(R.string.app_name);
		// getSupportActionBar returns null when the theme has no action bar, and that case is
		// ignored.
		try {
			getSupportActionBar().hide();
		} catch (NullPointerException e) {}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
			// Below API 27 the window flags are
			// used; from API 27 the same two settings go through the Activity setters. Here
			// show-when-locked is cleared and only screen-on is requested.
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			setShowWhenLocked(false);
			setTurnScreenOn(true);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("alarmaSilenciada");
		filter.addAction("servicioCerrado");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// Only broadcasts sent through LocalBroadcastManager inside this app reach this receiver.
		LocalBroadcastManager.getInstance(self).registerReceiver(new AlarmaSilencedReceiver(this), filter);

		Button boton;
		boton = findViewById(R.id.silenciar);
		boton.setOnClickListener(new SilenceClickListener(this));

		boton = findViewById(R.id.apagar);
		boton.setOnClickListener(new DismissClickListener(this));

		TextView texto = findViewById(R.id.texto1);
		// A missing extra yields -1 and falls to default, which clears the text; for example, 3
		// shows the charger-connected message.
		switch (getIntent().getIntExtra("tipoActivación", -1)) {
			case 0:
				texto.setText(getString(R.string.TipoActivaciónIntroBolsillo));
				break;
			case 1:
				texto.setText(getString(R.string.TipoActivaciónExtraBolsillo));
				break;
			case 2:
				texto.setText(getString(R.string.TipoActivaciónMovimiento));
				break;
			case 3:
				texto.setText(getString(R.string.TipoActivaciónConectarCargador));
				break;
			case 4:
				texto.setText(getString(R.string.TipoActivaciónDesconectarCargador));
				break;
			case 5:
				texto.setText(getString(R.string.TipoActivaciónBateríaCargada));
				break;
			default:
				texto.setText(null);
				break;
		}
	} // fin onCreate(Bundle)
}
