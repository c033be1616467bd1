/*
 * Rebuilds every widget's views with WidgetViews.buildViews, both on a periodic update and when
 * one widget's options change. All widgets get the same views, built from the application context.
 */
package com.abc.alarma;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import unnamed.WidgetViews;

public class AppWidget1 extends AppWidgetProvider {

	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
										  int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		// Only the widget whose options changed is refreshed; newOptions is not used to build the
		// views.
		appWidgetManager.updateAppWidget(appWidgetId, WidgetViews.buildViews(context.getApplicationContext()));
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// An empty id array leaves every widget unchanged.
		for (int appWidgetId : appWidgetIds) { // Para cada widget
			appWidgetManager.updateAppWidget(appWidgetId, WidgetViews.buildViews(context.getApplicationContext()));
		}
	}
}
