/*
 * Builds the RemoteViews for the home-screen widget from app_widget1. It binds botonWidget to a
 * PendingIntent that delivers the "servicioWidget" action to ServicioAlarma.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.abc.alarma.R;
import com.abc.alarma.ServicioAlarma;

/**
 * The widget: one button that arms the alarm through the service.
 */
public class WidgetViews {

    public static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget1);
        // Request code 0 with the same action and component means every call yields a matching
        // PendingIntent. FLAG_IMMUTABLE stops the widget host from filling in the intent.
        Intent intent = new Intent("servicioWidget", null, context, ServicioAlarma.class);
        // desde Android 8 el servicio se inicia en primer plano
        views.setOnClickPendingIntent(R.id.botonWidget, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return views;
    }
}
