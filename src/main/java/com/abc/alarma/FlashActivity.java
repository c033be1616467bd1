/*
 * Shows a full-screen, full-brightness flashing screen that appears above the lock screen, turns
 * the screen on and keeps it on. It hides the system bars with flags below API 30 and through the
 * insets controller from API 30 on. It registers a back-press callback, a receiver for the
 * "alarmaSilenciada" and "servicioCerrado" local broadcasts, and a swipe detector on the layout,
 * and sets a text from the "tipoActivación" intent extra. After 500 ms it starts a ColorCycleTask
 * on the main thread, sharing the public layout, handler, colors and colorIndex fields.
 */
package com.abc.alarma;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.BackCallback;
import unnamed.AppPrefs;
import unnamed.SilenceReceiver;
import unnamed.SwipeGestureListener;
import unnamed.TouchListener;
import unnamed.ColorCycleTask;

public class FlashActivity extends AppCompatActivity {

	public final FlashActivity self = this;

	/**
	 * Set in onCreate; receives the touch listener that feeds the gesture detector.
	 */
	public ConstraintLayout layout;
	public Handler handler;
	/**
	 * Five color resource IDs, so valid values of colorIndex are 0 to 4; it starts at the first
	 * entry.
	 */
	public final int[] colors = new int[]{R.color.colorRojo, R.color.colorAzul, R.color.colorAmarillo, R.color.colorVerde, R.color.colorBlanco};
	public int colorIndex = 0;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden while the user touches the screen; an
		// edge swipe brings them back.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE
			);
		}

		AppPrefs.applyNightMode(self, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

		// Registered as enabled, so the callback receives back presses instead of the default
		// handling.
		getOnBackPressedDispatcher().addCallback(new BackCallback(this, true));

		setTheme(AppPrefs.THEMES[AppPrefs.themeIndex]);

		setContentView(R.layout.activity_flash);
		setTitle(R.string.app_name);
		try {
			getSupportActionBar().hide();
		} catch (NullPointerException e) {}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowInsetsController insetsController =
					getWindow().getInsetsController();
			// A null controller leaves the bars visible.
			if (insetsController != null) {
				insetsController.hide(
						WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars() |
								WindowInsets.Type.systemBars() | WindowInsets.Type.systemGestures());
				// Hidden bars reappear briefly on an edge swipe and then hide again.
				insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		}

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Full brightness applies to this window only, not to the system setting.
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(params);

		// Unlike the alarm screen, this one is shown above the lock screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}

		// Keeps the display from timing out while this window is visible.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		IntentFilter filter = new IntentFilter();
		filter.addAction("alarmaSilenciada");
		filter.addAction("servicioCerrado");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		LocalBroadcastManager.getInstance(self).registerReceiver(new SilenceReceiver(this), filter);

		// Detección de gestos sobre el layout.
		layout = findViewById(R.id.layout);

		GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new SwipeGestureListener(this));
		layout.setOnTouchListener(new TouchListener(this, gestureDetector));

		TextView texto = findViewById(R.id.texto1);
		// Same mapping as the alarm screen: -1 or any value outside 0 to 5 clears the text.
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

		// The handler is created only once and then reused.
		if (handler == null) {
			handler = new Handler();
		}
		// The no-argument Handler uses the looper of the thread running onCreate, so
		// ColorCycleTask runs on the main thread 500 ms later.
		handler.postDelayed(new ColorCycleTask(this), 500);
	}
}
